package hmi.packages;

/** Stand-in for the native engine: the engine's small value and result types. */
public class HPDefine {
    /** World point in 1/3,600,000 degree; x = longitude, y = latitude. */
    public static class HPWPoint {
        public long x;
        public long y;
    }

    public static class HPLPoint {
        public long x;
        public long y;
    }

    /** Screen point. */
    public static class HPPoint {
        public short x;
        public short y;

        public void setXY(int x, int y) {
            this.x = (short) x;
            this.y = (short) y;
        }
    }

    public static class HPIRect {
        public short left;
        public short top;
        public short right;
        public short bottom;
    }

    public static class HPLRect {
        public long left;
        public long top;
        public long right;
        public long bottom;
    }

    public static class HPIntResult {
        private int data;

        public int getData() {
            return data;
        }

        public void setData(int data) {
            this.data = data;
        }
    }

    public static class HPLongResult {
        private int data;

        public int getData() {
            return data;
        }

        public void setData(int data) {
            this.data = data;
        }
    }

    public static class HPLong64Result {
        private long data;

        public long getData() {
            return data;
        }

        public void setData(long data) {
            this.data = data;
        }
    }

    public static class HPString {
        private String data = "";

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /** Opaque engine memory block. */
    public static class HPPointer {
        public byte[] data;
    }

    public static class HPSysTime {
        public int Year;
        public int Month;
        public int Day;
        public int Hour;
        public int Minute;
        public int Second;
        public int Milliseconds;
    }
}

package hmi.packages;

/**
 * Stand-in for the native engine's route emulator: moves the car along the held route, one step of
 * the current speed level (in metres) per continueWith. Sends 1025 ("need renew guide") after each
 * move and 1026 when the car reaches the destination.
 */
public class HPEmuAPI {
    public static final int MSG_NEED_RENEW_GUIDE = 1025;
    public static final int MSG_EMU_ARRIVED = 1026;

    public static class HPEmuSysSettings {
        public short iMaxLevel = 5;
        public short iStartedLevel = 2;
        private short[] speedArray = { 10, 15, 30, 40, 50 };
        private short[] sleepTimeArray = { 1000, 800, 600, 400, 300 };
        private short[] stepArray = { 5, 10, 15, 20, 25 };

        public void setSpeedArray(short[] a) {
            speedArray = a;
        }

        public void setSleepTimeArray(short[] a) {
            sleepTimeArray = a;
        }

        public void setStepArray(short[] a) {
            stepArray = a;
        }
    }

    public static class HPEmuUserSettings {
        public boolean blLoop;
    }

    private final HPSysEnv env;
    private final HPEmuSysSettings sys = new HPEmuSysSettings();
    private final HPEmuUserSettings user = new HPEmuUserSettings();
    private int level = 2;
    private boolean running;
    private boolean paused;
    private double along;

    HPEmuAPI(HPSysEnv env) {
        this.env = env;
    }

    public synchronized int setSysSettings(HPEmuSysSettings s) {
        copy(s, sys);
        level = Math.max(0, Math.min(sys.iMaxLevel - 1, sys.iStartedLevel));
        return 0;
    }

    public synchronized int getSysSettings(HPEmuSysSettings out) {
        copy(sys, out);
        return 0;
    }

    private static void copy(HPEmuSysSettings from, HPEmuSysSettings to) {
        to.iMaxLevel = from.iMaxLevel;
        to.iStartedLevel = from.iStartedLevel;
        to.speedArray = from.speedArray.clone();
        to.sleepTimeArray = from.sleepTimeArray.clone();
        to.stepArray = from.stepArray.clone();
    }

    public synchronized int getUserSettings(HPEmuUserSettings out) {
        out.blLoop = user.blLoop;
        return 0;
    }

    public synchronized int getLevel(HPDefine.HPIntResult max, HPDefine.HPIntResult cur) {
        max.setData(sys.iMaxLevel);
        cur.setData(level);
        return 0;
    }

    public synchronized int increaseLevel() {
        level = Math.min(sys.iMaxLevel - 1, level + 1);
        return 0;
    }

    public synchronized int decreaseLevel() {
        level = Math.max(0, level - 1);
        return 0;
    }

    /** Puts the car at the start of the held route (its own position is kept for stop); -1 without a route. */
    public int start() {
        synchronized (this) {
            if (!env.getRoutePlanAPI().hasRoute()) {
                return -1;
            }
            if (!running) {
                env.getLocAPI().saveCar();
            }
            running = true;
            paused = false;
            along = 0;
            level = Math.max(0, Math.min(sys.iMaxLevel - 1, sys.iStartedLevel));
        }
        moveCar();
        return 0;
    }

    public synchronized int pause(boolean pause) {
        paused = pause;
        return 0;
    }

    /** Ends the emulation; the car goes back where it was before start. */
    public int stop() {
        boolean wasRunning;
        synchronized (this) {
            wasRunning = running;
            running = false;
            paused = false;
        }
        if (wasRunning) {
            env.getLocAPI().restoreCar();
        }
        return 0;
    }

    /** Advances the car by the step of the current level. */
    public int continueWith() {
        boolean arrived;
        synchronized (this) {
            HPRoutePlanAPI rp = env.getRoutePlanAPI();
            if (!running || paused || !rp.hasRoute()) {
                return -1;
            }
            int step = level < sys.stepArray.length ? sys.stepArray[level] : sys.stepArray[sys.stepArray.length - 1];
            along = Math.min(rp.lengthMetres(), along + step);
            arrived = along >= rp.lengthMetres();
            if (arrived && user.blLoop) {
                along = 0;
            }
        }
        moveCar();
        env.sendMessage(MSG_NEED_RENEW_GUIDE, 0, 0);
        if (arrived) {
            env.sendMessage(MSG_EMU_ARRIVED, 0, 0);
        }
        return 0;
    }

    /** The car's position and the map centre follow the emulated position. */
    private void moveCar() {
        HPRoutePlanAPI rp = env.getRoutePlanAPI();
        HPDefine.HPWPoint p = rp.pointAt(along);
        if (p == null) {
            return;
        }
        HPDefine.HPWPoint ahead = rp.pointAt(along + 1);
        double dir = Math.toDegrees(Math.atan2(ahead.x - p.x, ahead.y - p.y));
        env.getLocAPI().setCurrent(p.x, p.y, (int) ((dir + 360) % 360));
        env.getMapView().setCenter(0, p);
    }
}

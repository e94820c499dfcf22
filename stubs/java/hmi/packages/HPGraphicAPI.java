package hmi.packages;

/** Stand-in for the native engine's graphics: nothing is drawn. */
public class HPGraphicAPI {
    public int drawLine(HPDefine.HPLPoint a, HPDefine.HPLPoint b, int color, int style, int width, int flags, int hVSN) {
        return 0;
    }

    public int drawImage(int imageId, int x, int y, int alignType, float scale, int hVSN) {
        return 0;
    }

    public int drawPixels(int[] pixels, int width, int height, int x, int y, int alignType, int hVSN) {
        return 0;
    }

    public int drawTextW(int hVSN, String text, HPDefine.HPIRect rect, int flags, int color, int size, int style) {
        return 0;
    }
}

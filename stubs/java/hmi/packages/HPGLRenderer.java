package hmi.packages;

/** Stand-in for the native engine's OpenGL map renderer: draws nothing, keeps its switches. */
public class HPGLRenderer {
    private static boolean glRenderer;
    private static boolean updateEnable;

    public static void setMapGLRenderer(boolean on) {
        glRenderer = on;
    }

    public static void setMapUpdateEnable(boolean on) {
        updateEnable = on;
    }
}

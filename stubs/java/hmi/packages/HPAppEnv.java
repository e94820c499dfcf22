package hmi.packages;

/** Stand-in for the native engine: gives access to the current engine environment. */
public class HPAppEnv {
    private static HPSysEnv sysEnv;

    static void setSysEnv(HPSysEnv env) {
        sysEnv = env;
    }

    public static HPSysEnv getSysEnv() {
        return sysEnv;
    }
}

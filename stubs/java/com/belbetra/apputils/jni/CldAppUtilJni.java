package com.belbetra.apputils.jni;

/**
 * Stand-in for the native key and signature check: no key is valid here, so init always refuses.
 */
public class CldAppUtilJni {
    /** Nonzero: the key check failed. */
    public static final int ERR_KEY_REFUSED = -1;

    public static int init(String appPath, String key, String safeCodeMd5) {
        return ERR_KEY_REFUSED;
    }
}

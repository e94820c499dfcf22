/*
 * Reads the running app's own package record, with its signatures, from the package manager, and
 * derives the version name, the version code and a signing-certificate fingerprint from it. Each
 * getter asks the package manager again, and nothing is cached. The MD5 variant hashes the
 * colon-separated text of the fingerprint, not the raw digest bytes.
 */
package com.belbetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.belbetra.base.CldBase;

import java.security.MessageDigest;

/**
 * 应用包信息
 */
public class CldPackage {

    /**
     * If the app's own package is not found, an empty PackageInfo comes back: version name null,
     * version code 0 and signatures null. getSafeCode turns that last case into an empty string.
     */
    private static PackageInfo getPackageInfo() {
        Context ctx = CldBase.getAppContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getPackageName() {
        return CldBase.getAppContext().getPackageName();
    }

    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * 安全码：应用签名证书的SHA1指纹（大写十六进制，冒号分隔），无签名时为空串
     */
    public static String getSafeCode() {
        Signature[] signatures = getPackageInfo().signatures;
        if (null == signatures || signatures.length == 0) {
            return "";
        }
        try {
            // Only the first signature is hashed. A 20-byte SHA-1 digest gives 20 two-digit groups
            // joined by 19 colons.
            byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : sha1) {
                // A colon goes before every byte except the first, and & 0xff passes each byte as
                // 0..255, so a digest starting with 0x0a, 0xff prints as 0A:FF.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * When there is no signature, the digest input is zero bytes. The text is turned into bytes
     * with the platform charset.
     */
    public static String getSafeCodeMD5() {
        return CldAlg.getMd5(getSafeCode().getBytes());
    }
}

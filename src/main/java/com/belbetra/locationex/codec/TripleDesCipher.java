/*
 * Encrypts strings with Triple DES (DESede) and returns the ciphertext as lowercase hex. The
 * no-argument constructor falls back to a built-in default key. The constructor prepares encrypt
 * and decrypt ciphers from one key; encrypt feeds the string's bytes to the encrypt cipher and
 * passes the result to toHex.
 */
package com.belbetra.locationex.codec;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3-DES加密
 * 
 */
public class TripleDesCipher {

	private String algorithm = "DESede";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public TripleDesCipher() {
        this(null);
    }
    
    /**
     * DESedeKeySpec needs at least 24 key bytes. A shorter key throws during setup; the exception
     * is logged and encryptCipher stays null, so encrypt then returns null.
     */
    public TripleDesCipher(String key) {

		SecureRandom sr = null;

		try {
			sr = new SecureRandom();

			byte[] keyBytes = null;
			if (key == null) {
				keyBytes = "PLACEHOLDER_3DES_KEY_24B".getBytes(); // 默认密钥
			} else {
				keyBytes = key.getBytes();
			}
			KeySpec keySpec = new DESedeKeySpec(keyBytes);
			SecretKey sk = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
			encryptCipher = Cipher.getInstance(algorithm);
			encryptCipher.init(Cipher.ENCRYPT_MODE, sk, sr);

			decryptCipher = Cipher.getInstance(algorithm);
			decryptCipher.init(Cipher.DECRYPT_MODE, sk, sr);
		} catch (Exception e) {
			LocationUtils.logException(e);
		}
    }

    /**
     * Null or empty input is returned as-is; any encryption failure returns null.
     */
    public String encrypt(String src) {

		String encodedStr = null;
		if (null == src || src.length() == 0) {
			encodedStr = src;
		} else {
			try {
				byte[] encodedBytes = encryptCipher.doFinal(src.getBytes());
				encodedStr = toHex(encodedBytes);
			} catch (Exception e) {
				LocationUtils.logException(e);
			}
		}
		return encodedStr;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF maps negative bytes to 0–255, so -1 becomes "ff". Single digits
			// are zero-padded, so 10 becomes "0a", giving exactly two characters per byte.
			String hv = Integer.toHexString(b & 0xFF);
			if (hv.length() == 1) {
				sb.append(String.format("0%s", hv));
			} else {
				sb.append(hv);
			}
		}
		return sb.toString();
    }

 
}

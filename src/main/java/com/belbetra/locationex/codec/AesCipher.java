/*
 * Compresses then AES-encrypts outgoing bytes, and AES-decrypts then decompresses incoming bytes,
 * with both ciphers built once from the same key string.
 */
package com.belbetra.locationex.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 * 
 */
public class AesCipher {
	
	private Cipher decryptCipher;
	
	private Cipher encryptCipher;

	/**
	 * The string's bytes are used directly as the AES key; any setup exception is only printed.
	 */
	public AesCipher(String keyString) {
		try {
			SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");

			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, key);

			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deflating comes first because ciphertext barely compresses; decryptDecompress undoes the
	 * steps in reverse order.
	 */
	public byte[] compressEncrypt(byte[] input) {
		try {
			byte[] output = encryptCipher.doFinal(DataCompressor.deflate(input));
			if (output != null) {
				return output;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned only when the cipher or compressor call throws.
		return null;
	}

	public byte[] decryptDecompress(byte[] input) {
		try {
			byte[] output = DataCompressor.inflate(decryptCipher.doFinal(input));
			if (output != null) {
				return output;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

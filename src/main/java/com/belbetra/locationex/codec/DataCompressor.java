/*
 * Compresses and decompresses byte arrays with zlib's Deflater and Inflater, draining output
 * through a 1 KB buffer into a growing stream. AesCipher deflates before encrypting and inflates
 * after decrypting. On any exception, either method returns its input array unchanged instead of
 * throwing.
 */
package com.belbetra.locationex.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 数据压缩
 * 
 * 
 */
public abstract class DataCompressor {
	public static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.reset();
		deflater.setInput(data);
		deflater.finish();
		// Starting from the input gives the fallback result if compression fails.
		byte[] output = data;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			// Because finish() was called, the loop keeps draining until every compressed byte is
			// written.
			while (!deflater.finished()) {
				int i = deflater.deflate(buf);
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Frees the deflater's native buffers; it is unusable afterwards.
		deflater.end();
		return output;
	}

	public static byte[] inflate(byte[] data) {
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);

		byte[] output = data;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// 数据不完整（或缺预置字典）时不会再有输出，按坏数据处理
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("incomplete data");
				}
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			// Undecodable input comes back as the original bytes.
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Releases the inflater's native resources.
		decompresser.end();
		return output;
	}

}

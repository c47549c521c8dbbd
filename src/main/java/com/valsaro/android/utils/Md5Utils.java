/*
 * Computes MD5 digests of strings, optionally wrapped in a salt, and of files. String digests come
 * back as uppercase hex through String.format, while file digests come back as lowercase hex
 * through the HEX_DIGITS table. Both paths return null on any failure.
 */
package com.valsaro.android.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成
															// 16
															// 进制表示的字符

	public static String md5(String data) {
		// Produces 32 uppercase hex characters of the UTF-8 bytes without a salt.
		return md5WithSalt(data, false);
	}

	public static String md5WithSalt(String srcData, boolean isSalt) {
		if (srcData == null) {
			return null;
		}
		String resultString = null;
		MessageDigest md;
		try {
			// The salt from NativeUtils.getKey(2) is placed on both sides of the input before
			// hashing.
			if (isSalt) {
				String salt = NativeUtils.getKey(2);
				srcData = salt + srcData + salt;
			}
			md = MessageDigest.getInstance("MD5");
			md.update(srcData.getBytes("utf-8"));
			resultString = toHexString(md.digest());
		} catch (Exception e) {
		}

		return resultString;
	}

	private static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02X gives two uppercase digits per byte, so a byte 0x0a becomes "0A".
			sb.append(String.format("%02X", b));
		}

		return sb.toString();
	}

	/**
	 * 计算文件的MD5值
	 */
	public static String md5File(File file) {
		// Streams the file in 1024-byte blocks, so the whole file is never held in memory. A
		// missing or unreadable file returns null.
		try (InputStream inputStream = new FileInputStream(file)) {
			byte[] buf = new byte[1024];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int ret = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((ret = inputStream.read(buf)) > 0)
				md5.update(buf, 0, ret);

			inputStream.close();
			byte[] md5bytes = md5.digest();
			return bytesToHexString(md5bytes, 0, md5bytes.length);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 将字节数组转换成16进制的字符串
	 */
	private static String bytesToHexString(byte[] md5bytes, int offset,
			int length) {
		// Sized to two characters per byte, so a 16-byte MD5 gives 32 characters.
		StringBuffer bytesBuffer = new StringBuffer(length * 2);
		final int end = offset + length;
		for (int i = offset; i < end; i++) {
			appendHexByte(md5bytes[i], bytesBuffer);
		}
		return bytesBuffer.toString();
	}

	/**
	 * 将字节转换成16进制的表示形式，并追加在StringBuffer里
	 */
	private static void appendHexByte(byte b, StringBuffer sb) {
		// The mask is applied after promotion to int, so the sign bits are cleared. For example,
		// byte 0xA7 (-89) gives 0xA0 >> 4 = 10 ('a') and 0x07 = 7 ('7'), producing "a7".
		final char char1 = HEX_DIGITS[(b & 0xF0) >> 4];
		final char char2 = HEX_DIGITS[b & 0x0F];
		sb.append(char1);
		sb.append(char2);
	}
}

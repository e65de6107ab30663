/*
 * Computes MD5 digests of strings or byte arrays and renders bytes as lowercase hexadecimal, two
 * characters per byte.
 */
package com.melnoto.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextUtil {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成
																// 16
																// 进制表示的字符
	private static MessageDigest messageDigest = null;

	static {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static String md5(String s) {
		// getBytes uses the platform default charset, so for non-ASCII text the hash depends on
		// that charset.
		return md5Hex(s.getBytes());
	}

	public static String md5Hex(byte[] bytes) {
		messageDigest.update(bytes);
		// digest() also resets the shared MessageDigest, so the next call starts from empty input.
		return bytesToHex(messageDigest.digest());
	}

	public static String bytesToHex(byte bytes[]) {
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	public static String bytesToHexRange(byte bytes[], int start, int len) {
		StringBuilder hexBuilder = new StringBuilder();
		for (int i = start; i < start + len; i++) {
			hexBuilder.append(byteToHex(bytes[i]));
		}
		return hexBuilder.toString();
	}

	public static String byteToHex(byte bt) {
		// The masks also handle negative bytes: -1 gives indexes 15 and 15, so "ff", and 0x3c
		// gives "3c".
		return "" + HEX_DIGITS[(bt & 0xf0) >> 4] + HEX_DIGITS[bt & 0xf];
	}
}

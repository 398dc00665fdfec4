/*
 * Hashes a string's UTF-8 bytes with the platform MessageDigest and writes each of the 16 digest
 * bytes as two lowercase hex digits, giving a 32-character string; both checked exceptions are
 * rethrown as IllegalStateException.
 */
package com.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lowercase hex MD5 of the string's UTF-8 bytes.
	 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0-255, so 0xF0 prints "f0"; %02x
				// keeps the leading zero, so 0x05 prints "05", not "5".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Holds static encoders for request parameters. encode and decode undo each other for any UTF-8
 * text, and decode passes null through. encodePassword always returns 32 hex characters.
 */
package com.meldaro.merchant.startup;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The parameter encoding shared with the server: URL-safe Base64 without padding of the UTF-8
 * bytes, and passwords as the lower-case hex of their MD5.
 */
public final class ParamEncoder {

	/**
	 * URL_SAFE uses - and _ in place of + and /, NO_WRAP keeps the output on one line, and
	 * NO_PADDING drops the trailing = signs. decode expects the same form.
	 */
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public static String encode(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), FLAGS);
	}

	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		return new String(Base64.decode(s, FLAGS), StandardCharsets.UTF_8);
	}

	public static String encodePassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 forces three hex digits and substring(1) keeps the last two,
				// so byte 0x0a becomes "0a" instead of "a".
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}

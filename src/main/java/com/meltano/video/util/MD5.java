package com.meltano.video.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5摘要（UTF-8，小写十六进制）
 */
public class MD5 {

	public static String MD5Encode(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.meltano.video.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * SHA-1摘要（UTF-8，小写十六进制）
 */
public class SHAUtil {

	public static String shaEncode(String str) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
		return String.format("%040x", new BigInteger(1, d));
	}
}

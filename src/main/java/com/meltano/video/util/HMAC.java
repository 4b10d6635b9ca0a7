package com.meltano.video.util;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC摘要（UTF-8，小写十六进制）
 */
public class HMAC {

	/**
	 * @param algo 算法，如 HmacMD5
	 */
	public static String hmacDigest(String msg, String secret, String algo) throws Exception {
		Mac mac = Mac.getInstance(algo);
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), algo));
		byte[] d = mac.doFinal(msg.getBytes("UTF-8"));
		return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
	}
}

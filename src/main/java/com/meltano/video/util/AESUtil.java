/*
 * Both directions share cipher(), which builds a fresh Cipher on each call, so no cipher state
 * carries over between calls.
 */
package com.meltano.video.util;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/ECB/PKCS5Padding，密钥为key的UTF-8字节补零或截取到16字节，密文为小写十六进制）
 */
public class AESUtil {

	public static String encrypt(String data, String key) throws Exception {
		byte[] d = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		// Zero-padding to twice the byte count keeps leading zeros that BigInteger drops: bytes
		// 0x0a 0xff give 2815, printed "0aff" rather than "aff".
		return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
	}

	public static String decrypt(String data, String key) throws Exception {
		// Reads two hex digits per byte, so an odd-length input ignores its last digit.
		byte[] d = new byte[data.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(d), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher;
	}
}

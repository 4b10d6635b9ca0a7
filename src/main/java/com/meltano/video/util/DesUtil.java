/*
 * Both directions share cipher(), which derives a DES key through SecretKeyFactory and builds a
 * new Cipher on each call.
 */
package com.meltano.video.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding，密钥取key的前8字节，密文Base64）
 */
public class DesUtil {

	public static String encode(String data, String key) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")));
	}

	public static String decode(String data, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec throws InvalidKeyException when key has fewer than 8 UTF-8 bytes and ignores
		// bytes past the eighth, so keys that differ only after byte 8 act the same.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}

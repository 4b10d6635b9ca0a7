/*
 * Both directions go through one cipher builder, which makes a new Cipher per call from the key's
 * UTF-8 bytes.
 */
package com.meltano.video.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 集约平台AES加解密（AES/ECB/PKCS5Padding，密钥为key的UTF-8字节，须16/24/32字节，密文Base64）
 */
public class AesUtilByIntensive {

	public static String encrypt(String data, String key) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")));
	}

	public static String decrypt(String data, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is used as given: any other byte length makes init throw InvalidKeyException,
		// unlike AESUtil, which pads or cuts to 16.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}

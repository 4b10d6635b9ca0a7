package com.meltano.video.util;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 搜狐直充签名
 */
public class RSAUtils {

	/**
	 * 按参数名排序拼接 commodityId=..&num=..&orderID=..&price=..&thirdParty=..&userAccount=..，
	 * 取MD5后用公钥（Base64的X.509）RSA/ECB/PKCS1Padding加密，结果Base64
	 */
	public static String genSign(Long commodityId, Long num, String orderID, Long price, String thirdParty,
			String userAccount, String publicKey) throws Exception {
		String content = "commodityId=" + commodityId + "&num=" + num + "&orderID=" + orderID + "&price=" + price
				+ "&thirdParty=" + thirdParty + "&userAccount=" + userAccount;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(MD5.MD5Encode(content).getBytes("UTF-8")));
	}
}

package com.meltano.video.util;

/**
 * 手机号校验
 */
public class UsermobUtil {

	/** 11位大陆手机号 */
	public static boolean isValid(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}

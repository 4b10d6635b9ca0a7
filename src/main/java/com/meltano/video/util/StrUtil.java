package com.meltano.video.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具类
 */
public class StrUtil {

	/**
	 * 全部不为空白时返回true
	 */
	public static boolean isNotBlank(String... strs) {
		for (String s : strs) {
			if (StringUtils.isBlank(s)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 数组中是否包含s
	 */
	public static boolean have(String[] arr, String s) {
		for (String a : arr) {
			if (a.equals(s)) {
				return true;
			}
		}
		return false;
	}
}

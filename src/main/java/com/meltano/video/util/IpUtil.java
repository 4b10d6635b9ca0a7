package com.meltano.video.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户端IP获取
 */
public class IpUtil {

	public static String getClientIpByReq(HttpServletRequest request) {
		return IpAddrUtil.getIpAddr(request);
	}
}

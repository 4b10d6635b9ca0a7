package com.meltano.video.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端IP获取
 */
public class IpAddrUtil {

	/**
	 * 依次取X-Forwarded-For（第一个）、Proxy-Client-IP、WL-Proxy-Client-IP，都没有时取remoteAddr
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String[] names = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP"};
		for (String name : names) {
			String ip = request.getHeader(name);
			if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
				return ip.split(",")[0].trim();
			}
		}
		return request.getRemoteAddr();
	}

	/**
	 * 优先取X-Real-IP
	 */
	public static String getIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Real-IP");
		if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip;
		}
		return getIpAddr(request);
	}
}

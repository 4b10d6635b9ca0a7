package com.meltano.video.util;

import java.util.Map;

/**
 * 集约平台接口调用
 */
public class HttpInvoke {

	/**
	 * 按method发送params（UTF-8），带上headers中的请求头，返回应答
	 */
	public static String sendHttpByPost(String method, String url, String params, Map headers) throws Exception {
		return URLUtil.send(method, url, params, 0, headers);
	}
}

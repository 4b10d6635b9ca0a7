/*
 * Spring injects both URLs through instance setters into static fields, so the static queries have
 * addresses only after the CapUtil bean exists; until then each URL reads as null. Each query
 * appends userid as the only parameter and returns the reply text.
 */
package com.meltano.video.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * CAP综合查询、卡部信控查询（地址取自设置partner.cap.url、partner.kbxk.url），返回应答JSON
 */
@Component
public class CapUtil {

	private static String capUrl;
	private static String kbxkUrl;

	@Value("${partner.cap.url:http://127.0.0.1:18090/cap/query}")
	public void setCapUrl(String url) {
		capUrl = url;
	}

	@Value("${partner.kbxk.url:http://127.0.0.1:18090/cap/kbxk}")
	public void setKbxkUrl(String url) {
		kbxkUrl = url;
	}

	public static String capQuery(String userid) throws Exception {
		return URLUtil.get(capUrl + "?userid=" + userid);
	}

	public static String kbxkQuery(String userid) throws Exception {
		return URLUtil.get(kbxkUrl + "?userid=" + userid);
	}
}

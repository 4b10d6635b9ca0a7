package com.meltano.video.util;

import java.net.URLEncoder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信发送（短信平台地址取自设置partner.sms.url）
 */
@Component
public class SendSmsUtil {

	private static final String SMSID = "SMS_ID_PLACEHOLDER";
	private static final String KEY = "SMS_KEY_PLACEHOLDER";

	private static String smsurl;

	@Value("${partner.sms.url:http://203.0.113.54/smsbusi/sms/send}")
	public void setSmsurl(String url) {
		smsurl = url;
	}

	/**
	 * GET smsurl?userid=DES(mobile)&smsid=&timestamp=&sign=sha1(smsid+userid+timestamp+content+key)&content=
	 */
	public static String send(String mobile, String content) throws Exception {
		String timestamp = TimeUtil.timeStamp();
		String userid = DesUtil.encode(mobile, KEY);
		String sign = SHAUtil.shaEncode(SMSID + userid + timestamp + content + KEY).toLowerCase();
		return URLUtil.get(smsurl + "?userid=" + URLEncoder.encode(userid, "utf-8") + "&smsid=" + SMSID + "&timestamp="
				+ timestamp + "&sign=" + sign + "&content=" + URLEncoder.encode(content, "utf-8"));
	}
}

package com.meltano.video.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSON;

/**
 * VAC订购/退订（地址取自设置partner.vac.url），返回应答中的resultcode，"0"为成功
 */
@Component
public class VacUtil {

	private static String vacUrl;

	@Value("${partner.vac.url:http://127.0.0.1:18090/vac/order}")
	public void setVacUrl(String url) {
		vacUrl = url;
	}

	public static String vac(String userid, String spcode, String vacproductid, String type) throws Exception {
		return vac(userid, spcode, vacproductid, type, "");
	}

	/**
	 * @param type 操作类型（"2"为退订）
	 */
	public static String vac(String userid, String spcode, String vacproductid, String type, String orderId)
			throws Exception {
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("userid", userid);
		param.put("spcode", spcode);
		param.put("productid", vacproductid);
		param.put("type", type);
		param.put("orderid", orderId);
		return JSON.parseObject(URLUtil.get(URLUtil.mapToUrl(vacUrl, param))).getString("resultcode");
	}
}

/*
 * cycleReorder builds a five-parameter GET from cycleUrl and returns the reply; as in CapUtil, the
 * URL sits in a static field set by Spring and is null before the bean exists.
 */
package com.meltano.video.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 包周期续订（地址取自设置partner.cycle.url），返回应答JSON
 */
@Component
public class CycleUtil {

	private static String cycleUrl;

	@Value("${partner.cycle.url:http://127.0.0.1:18090/cycle/reorder}")
	public void setCycleUrl(String url) {
		cycleUrl = url;
	}

	/**
	 * @param firstOrderid 包周期首次订购的订单号
	 */
	public static String cycleReorder(String userid, String productid, String firstOrderid, String cpid, String spid)
			throws Exception {
		// LinkedHashMap keeps insertion order, so mapToUrl receives the parameters in this order;
		// firstOrderid is sent under the name orderid.
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("userid", userid);
		param.put("productid", productid);
		param.put("orderid", firstOrderid);
		param.put("cpid", cpid);
		param.put("spid", spid);
		return URLUtil.get(URLUtil.mapToUrl(cycleUrl, param));
	}
}

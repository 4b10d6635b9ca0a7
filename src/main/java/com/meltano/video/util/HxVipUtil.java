package com.meltano.video.util;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSON;
import com.meltano.video.exception.BussinessException;

/**
 * 和包订单会员领取：经VipChangeUtil从会员池获取会员
 */
@Component
public class HxVipUtil {

	@Autowired
	private VipChangeUtil vipChangeUtil;

	/**
	 * @return 会员池结果JSON {"resultcode","errorinfo"}，超时或其它异常为8000
	 */
	public String getVip(String vipid, String vipchannel, String vippwd, String usertype, String userval,
			String orderid, String remark) {
		return give(vipChangeUtil, vipid, null, vipchannel, vippwd, usertype, userval, orderid, remark);
	}

	static String give(VipChangeUtil util, String vipid, String userid, String vipchannel, String vippwd,
			String usertype, String userval, String orderid, String remark) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			util.getVip(vipid, userid, vipchannel, vippwd, usertype, userval, orderid, remark, null);
			map.put("resultcode", "0");
			map.put("errorinfo", "");
		} catch (BussinessException e) {
			map.put("resultcode", e.getCode());
			map.put("errorinfo", e.getMessage());
		}
		return JSON.toJSONString(map);
	}
}

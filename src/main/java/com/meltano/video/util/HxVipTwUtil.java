package com.meltano.video.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSON;

/**
 * 和包特为订单会员领取：经VipChangeUtil从会员池获取会员（带受理号码）
 */
@Component
public class HxVipTwUtil {

	@Autowired
	private VipChangeUtil vipChangeUtil;

	/**
	 * @return 会员池结果JSON {"resultcode","errorinfo"}，超时或其它异常为9070
	 */
	public String getVip(String userid, String vipid, String vipchannel, String vippwd, String usertype,
			String userval, String orderid, String remark) {
		String result = HxVipUtil.give(vipChangeUtil, vipid, userid, vipchannel, vippwd, usertype, userval, orderid, remark);
		if ("8000".equals(JSON.parseObject(result).getString("resultcode"))) {
			return "{\"resultcode\":\"9070\",\"errorinfo\":\"赠送会员超时或异常。\"}";
		}
		return result;
	}
}

/*
 * Serves channel-partner requests. orderValidate runs its checks in a fixed order: timestamp,
 * channel, signature, SP, and phone number. It then fills province and area from the number's
 * location lookup, which the province-limit check that follows relies on. channelOrder and
 * channelCancel remap spid "84" to "101", setting the order or cancel type to 1, before passing
 * the request to OrderService.
 */
package com.meltano.video.service;

import com.meltano.video.bean.OrderInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.AreaDao;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 和渠道方对接的接口
 */

@Component
public class ChannelOrderService {
	
	
	@Autowired
	private ComonService comonService;
	
	@Autowired
	private ChannelValidate channelValidate;
	
	@Autowired
	private CpSpService cpSpService;
	
	@Autowired
	private MobService mobService;
	
	@Autowired
	private OrderService orderService;
	
	@Autowired
	private AreaDao areaDao;
	
	
	public void orderValidate(OrderInfo orderInfo) throws BussinessException {
		
		//  时间戳校验
		 comonService.checkTimestamp(orderInfo.getTimestamp());
		 
		//  渠道合作方校验
		 channelValidate.validate(orderInfo.getChannel());
		 
		//  签名校验
		 comonService.checkSignChannel(orderInfo);
		 
		//  合作方 sp 校验
		 cpSpService.checkSp(orderInfo);
		 
		//  合作方 号码 校验
		 mobService.checkChannelMob(orderInfo);
		 
		//  获取归属地 信息
		 Map<String, String> map = areaDao.getArea(orderInfo.getUserid());
		 
		 // If the lookup finds no row, province and area keep whatever values they already had;
		 // null entries in the map become empty strings.
		 if(map != null) {
			 orderInfo.setProvince(map.get("province") == null?"":map.get("province"));
			 orderInfo.setArea(map.get("area") == null?"":map.get("area"));
		 }
		 
		//  检验是否在省份限制 内
		comonService.valiProvinceLimit(orderInfo);
		
	}

	public void channelOrder(OrderInfo orderInfo) throws Exception {
		
		//  处理 84 do 和 vac 一块做
		if (orderInfo.getSpid().equals("84")) {
			// Only spid "84" is rewritten; every other spid reaches OrderService unchanged.
			orderInfo.setSpid("101");
			orderInfo.setOrdertype(1);
		}
		
		orderService.order(orderInfo);
	}

	public void channelCancel(OrderInfo orderInfo) throws Exception {
		

		//  处理 84 do 和 vac 一块做
		if (orderInfo.getSpid().equals("84")) {
			// This mirrors channelOrder, but it flags the cancel type instead of the order type.
			orderInfo.setSpid("101");
			orderInfo.setCanceltype(1);
		}
				
		orderService.cancel(orderInfo);
	}

}

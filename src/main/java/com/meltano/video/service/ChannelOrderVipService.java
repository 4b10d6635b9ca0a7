/*
 * Checks incoming channel requests and carries out order, order query, VIP grant and cancel for
 * them, all working on the one OrderInfo passed between calls. For spid "84", channelOrder,
 * queryOrder and channelCancel first fetch existing records through orderService.queryOrder and
 * pick out the spid "84" and spid "101" entries for the matching cpid. They then branch on which
 * of the two exist and on their orderstatus, often rewriting the request to spid "101" before
 * calling the order service. channelVip reads the errorhandle flag that channelOrder may set, so
 * it belongs after channelOrder.
 */
package com.meltano.video.service;

import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.QueryDataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.AreaDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChannelOrderVipService {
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
	@Autowired
	private VipService vipService;

	/**
	 * Runs the checks in a fixed order, and the first failure throws and stops the rest; province
	 * and area are filled from the userid lookup only after every check passes.
	 */
	public void orderValidate(OrderInfo orderInfo) throws BussinessException {

		if (orderInfo == null) {
			throw new BussinessException("9085", "参数错误");
		}
		// 校验 时间戳
		comonService.checkTimestamp(orderInfo.getTimestamp());
		// 校验 渠道号
		channelValidate.validate(orderInfo.getChannel());
		// 校验 签名
		comonService.checkSignChannel(orderInfo);

		// 校验 cpid/spid
		cpSpService.checkSp(orderInfo);

		// 校验手机号
		mobService.checkChannelMob(orderInfo);

		// type 为 0 时 usertype/userval 必传
		if (orderInfo.getType() == 0) {
			// Both usertype and userval must be non-empty when type is 0; either one missing fails
			// with 9084.
			if (StringUtils.isEmpty(orderInfo.getUsertype())
					|| StringUtils.isEmpty(orderInfo.getUserval()))
				throw new BussinessException("9084", "userval/usertype参数错误");
		}
		
		//设置省 地市
		Map<String, String> map = areaDao.getArea(orderInfo.getUserid());
		// With no area row, province and area keep whatever values they already had; a missing key
		// inside a row becomes "".
		if (map != null) {
			orderInfo.setProvince(map.get("province") == null ? "" : map
					.get("province"));
			orderInfo
					.setArea(map.get("area") == null ? "" : map.get("area"));
		}
	}

	// 外围渠道查询接口验证
	public void channelQueryValidate(OrderInfo orderInfo) throws BussinessException {
		// Same chain as orderValidate, but with the query signature check and without the type
		// rule or the area lookup.
		if (orderInfo == null) {
			throw new BussinessException("9085", "参数错误");
		}
		// 校验 时间戳
		comonService.checkTimestamp(orderInfo.getTimestamp());
		// 校验 渠道号
		channelValidate.validate(orderInfo.getChannel());
		// 校验 签名
		comonService.checkSignChannelQuery(orderInfo);
		// 校验 cpid/spid
		cpSpService.checkSp(orderInfo);
		// 校验手机号
		mobService.checkChannelMob(orderInfo);
	}

	/**
	 * Only spid "84" goes through the record comparison; for it, every branch that proceeds sends
	 * spid "101" with activetype "11" to the order service.
	 */
	public void channelOrder(OrderInfo orderInfo) throws Exception {

		// 校验订购
		if (orderInfo.getSpid().equals("84")) {
			List<QueryDataOutPipe> querylist = orderService
					.queryOrder(orderInfo);
			QueryDataOutPipe queryDataOutPipe84 = null;
			QueryDataOutPipe queryDataOutPipe101 = null;
			// If several records match one spid, the last one wins; the continue keeps an "84"
			// record from being tested against the "101" rule.
			if (querylist != null && querylist.size() > 0) {
				for (QueryDataOutPipe queryDataOutPipe : querylist) {
					if (queryDataOutPipe.getCpid().equals("tencent")
							&& queryDataOutPipe.getSpid().equals("84")) {
						queryDataOutPipe84 = queryDataOutPipe;
						continue;
					}
					if (queryDataOutPipe.getCpid().equals("tencent")
							&& queryDataOutPipe.getSpid().equals("101")) {
						queryDataOutPipe101 = queryDataOutPipe;
					}
				}
			}
			// 两个都不存在
			if (queryDataOutPipe84 == null && queryDataOutPipe101 == null) {
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setOrdertype(1);
				orderService.order(orderInfo);
				// 84存在 101不存在
			} else if (queryDataOutPipe84 != null
					&& queryDataOutPipe101 == null
					&& queryDataOutPipe84.getOrderstatus().equals("1")) {
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setOrdertype(3);
				orderInfo.setErrorhandle(1);
				orderService.preOrder(orderInfo);
				// 84存在 101 存在
			} else if (queryDataOutPipe84 != null
					&& queryDataOutPipe101 != null
					&& queryDataOutPipe84.getOrderstatus().equals("1")
					&& queryDataOutPipe101.getOrderstatus().equals("3")) {
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setOrdertype(3);
				orderInfo.setErrorhandle(1);
				orderService.preOrder(orderInfo);
				// 84不存在 101存在
			} else if (queryDataOutPipe101 != null
					&& queryDataOutPipe84 == null
					&& queryDataOutPipe101.getOrderstatus().equals("1")) {
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setOrdertype(1);
				orderService.order(orderInfo);
			} else {
				// Any other mix, such as a lone "84" record with status "0", is treated as already
				// ordered.
				throw new BussinessException("9060", "用户已订购");
			}
		} else {
			// 非84spid 直接走
			orderService.order(orderInfo);
		}
	
	}

	/**
	 * Merges the two records into at most one entry, always reported as spid "84"; it changes the
	 * fetched record objects in place, and returns an empty list when neither record is found.
	 */
	public List<QueryDataOutPipe> queryOrder(OrderInfo orderInfo){
		List<QueryDataOutPipe> list = new ArrayList<QueryDataOutPipe>();
		QueryDataOutPipe queryDataOutPipe84 = null;
		QueryDataOutPipe queryDataOutPipe101 = null;
		List<QueryDataOutPipe> querylist = orderService
				.queryOrder(orderInfo);
		if (querylist != null && querylist.size() > 0) {
			for (QueryDataOutPipe queryDataOutPipe : querylist) {
				if (queryDataOutPipe.getCpid().equals("tencent")
						&& queryDataOutPipe.getSpid().equals("84")) {
					queryDataOutPipe84 = queryDataOutPipe;
					continue;
				}
				if (queryDataOutPipe.getCpid().equals("tencent")
						&& queryDataOutPipe.getSpid().equals("101")) {
					queryDataOutPipe101 = queryDataOutPipe;
				}
			}
		}
		
		if(queryDataOutPipe84 != null && queryDataOutPipe101 == null) {
			list.add(queryDataOutPipe84);
		}else if(queryDataOutPipe84 == null && queryDataOutPipe101 != null) {
			queryDataOutPipe101.setSpid("84");
			list.add(queryDataOutPipe101);
		}else if(queryDataOutPipe84 != null && queryDataOutPipe101 != null) {
			// Example: "84" status "1" with "101" status "3" returns the "101" record with status
			// "1"; with "101" status "2" it returns status "0".
			if(queryDataOutPipe84.getOrderstatus().equals("1")&&queryDataOutPipe101.getOrderstatus().equals("2")) {
				queryDataOutPipe101.setOrderstatus("0");
				queryDataOutPipe101.setSpid("84");
				list.add(queryDataOutPipe101);
			}else if(queryDataOutPipe84.getOrderstatus().equals("1")&&queryDataOutPipe101.getOrderstatus().equals("3")) {
				queryDataOutPipe101.setOrderstatus("1");
				queryDataOutPipe101.setSpid("84");
				list.add(queryDataOutPipe101);
			}else {
				list.add(queryDataOutPipe84);
			}
		}
		return list;
	}
	
	public void channelVip(OrderInfo orderInfo) throws BussinessException {

		// An errorhandle of 1 means a pre-order branch ran, so no VIP is granted.
		if (orderInfo.getErrorhandle() != 1) {
			VipInfo activityInfo = new VipInfo();
			activityInfo.setUserid(orderInfo.getUserid());
			activityInfo.setCpid(orderInfo.getCpid());
			activityInfo.setSpid(orderInfo.getSpid());
			activityInfo.setActivetype(orderInfo.getActivetype());
			activityInfo.setUserval(orderInfo.getUserval());
			activityInfo.setUsertype(orderInfo.getUsertype());
			vipService.giveVip(activityInfo);
		}
	}

	/**
	 * For spid "84", each case depends on the pair of statuses; cancel or preCancel gets
	 * canceltype 2, 1 or 3 to match.
	 */
	public void channelCancel(OrderInfo orderInfo) throws Exception {
		// 校验退订
		if (orderInfo.getSpid().equals("84")) {
			List<QueryDataOutPipe> querylist = orderService
					.queryOrder(orderInfo);
			QueryDataOutPipe queryDataOutPipe84 = null;
			QueryDataOutPipe queryDataOutPipe101 = null;
			if (querylist != null && querylist.size() > 0) {
				for (QueryDataOutPipe queryDataOutPipe : querylist) {
					if (queryDataOutPipe.getCpid().equals("tencent")
							&& queryDataOutPipe.getSpid().equals("84")) {
						queryDataOutPipe84 = queryDataOutPipe;
						continue;
					}
					if (queryDataOutPipe.getCpid().equals("tencent")
							&& queryDataOutPipe.getSpid().equals("101")) {
						queryDataOutPipe101 = queryDataOutPipe;
					}
				}
			}
			if (queryDataOutPipe84 != null && queryDataOutPipe101 == null
					&& queryDataOutPipe84.getOrderstatus().equals("0")) {
				orderInfo.setCanceltype(2);
				orderService.cancel(orderInfo);
			} else if (queryDataOutPipe84 == null
					&& queryDataOutPipe101 != null
					&& queryDataOutPipe101.getOrderstatus().equals("0")) {
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setCanceltype(1);
				orderService.cancel(orderInfo);
			} else if (queryDataOutPipe84 != null
					&& queryDataOutPipe101 != null
					&& queryDataOutPipe101.getOrderstatus().equals("2")
					&& queryDataOutPipe84.getOrderstatus().equals("1")) {
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setCanceltype(3);
				orderService.preCancel(orderInfo);
			} else if (queryDataOutPipe101 != null
					&& queryDataOutPipe84 != null
					&& queryDataOutPipe101.getOrderstatus().equals("2")
					&& queryDataOutPipe84.getOrderstatus().equals("0")) {
				// The "84" record is cancelled first, while spid is still "84"; only then is the
				// request switched to "101" for preCancel, so swapping the two steps would cancel
				// the wrong spid.
				orderInfo.setCanceltype(2);
				orderService.cancel(orderInfo);
				orderInfo.setSpid("101");
				orderInfo.setActivetype("11");
				orderInfo.setCanceltype(3);
				orderService.preCancel(orderInfo);
			} else {
				// Every other combination counts as already cancelled.
				throw new BussinessException("9064", "用户已退订");
			}
		} else {
			orderService.cancel(orderInfo);
		}
	}
}

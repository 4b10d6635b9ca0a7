/*
 * Builds and stores a per-user activity record of activity type "8" from the user's order history.
 * activity() looks up the existing record, then getOrderInfo() overwrites the passed OrderInfo
 * with combined order times, cancel times and channels. getActivityBean() copies those fields into
 * a new bean, which is inserted when no record exists. Otherwise the new bean keeps the existing
 * id, with vip status and expiry recomputed by getVipInfo(). insertCctvMq() is separate: it posts
 * an order or cancel event as JSON to a URL read from the dictionary table.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.util.URLUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CctvActivityService {

	@Autowired
	private OrderDao orderDao;

	@Autowired
	private ActiveDao activeDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	public void activity(OrderInfo orderInfo, String type) throws Exception {

		// The activity type is forced to "8" before the lookup, so the query and the bean built
		// later both carry it, replacing any value from the caller.
		orderInfo.setActivetype("8");

		ActivityBean activityBean = activeDao.getActivityInfo(orderInfo.getUserid(), orderInfo.getCpid(),
				orderInfo.getSpid(), orderInfo.getActivetype());

		// This must run before getActivityBean, which reads the order and cancel fields it
		// rewrites on orderInfo. It throws before any insert or update if the user has no order
		// rows with status 0 or 1.
		getOrderInfo(orderInfo);

		if (activityBean == null) {

			activeDao.insert(getActivityBean(orderInfo));

		} else {

			ActivityBean newactivityBean = getActivityBean(orderInfo);

			// This changes the stored bean in place. Only its recomputed vipstatus and viptime,
			// plus its id, are copied onto the new bean; every other column comes from the order
			// history.
			getVipInfo(activityBean, type);

			newactivityBean.setId(activityBean.getId());
			newactivityBean.setVipstatus(activityBean.getVipstatus());
			newactivityBean.setViptime(activityBean.getViptime());
			System.out.println(JSON.toJSONString(newactivityBean));
			activeDao.update(newactivityBean);
		}

	}

	/**
	 * Compares the first six characters of viptime (yyyyMM) with the current month.
	 * NumberUtils.toLong gives 0 for a non-numeric prefix, which then counts as an earlier month.
	 * Example with current month 202405: viptime "20240520" and vipcontime "20240501" give status
	 * "0"; viptime "20240320" with type "0" gives status "2" and an empty viptime.
	 */
	public void getVipInfo(ActivityBean activityBean, String type) throws BussinessException {

		String vipstatus = "";
		String viptime = "";

		// 如果vip 到期时间为空，存上现有数据
		if (StringUtils.isEmpty(activityBean.getViptime())) {
			vipstatus = activityBean.getVipstatus();
			viptime = activityBean.getViptime();
		} else if (NumberUtils.toLong(activityBean.getViptime().substring(0, 6)) == NumberUtils
				.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))) { // 会员到期时间
																		// 为当前月
			if (activityBean.getVipcontime() != null && NumberUtils.toLong(activityBean.getVipcontime().substring(0, 6)) == NumberUtils
					.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))) { // 最后一次生效时间
																				// 为当前月则存为新用户
				vipstatus = "0";
				viptime = activityBean.getViptime();
			} else { // 为其他 则直接存会员状态和到期时间
				vipstatus = activityBean.getVipstatus();
				viptime = activityBean.getViptime();
			}
		}

		// 如果会员到期时间 小于 当前月
		else if (NumberUtils.toLong(activityBean.getViptime().substring(0, 6)) < NumberUtils
				.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))) {
			// 订购
			if (type.equals("0")) {
				vipstatus = "2";
				viptime = "";
			} else { // 其他 则直接存会员状态和到期时间
				vipstatus = activityBean.getVipstatus();
				viptime = activityBean.getViptime();
			}
		} else {

			// This is reached only when the expiry month is later than the current month.
			throw new BussinessException("8010", "viptime数据异常");
		}

		activityBean.setVipstatus(vipstatus);
		activityBean.setViptime(viptime);

	}

	public ActivityBean getActivityBean(OrderInfo orderInfo) {

		ActivityBean bean = new ActivityBean();

		bean.setUserid(orderInfo.getUserid());
		bean.setCpid(orderInfo.getCpid());
		bean.setSpid(orderInfo.getSpid());
		bean.setProvince(orderInfo.getProvince());
		bean.setOrdertime(orderInfo.getOrdertime());
		bean.setArea(orderInfo.getArea());
		bean.setCanceltime(orderInfo.getCanceltime());
		bean.setOrderchannel(orderInfo.getOrderchannel());
		bean.setCancelchannel(orderInfo.getCancelchannel());
		bean.setEndtime(orderInfo.getEndtime());
		bean.setActiveType(orderInfo.getActivetype());
		// The order status is turned into a string by concatenation, because the bean stores it as
		// text.
		bean.setOrderstatus(orderInfo.getOrderstatus() + "");
		System.out.println(JSON.toJSONString(bean));
		return bean;
	}

	public void getOrderInfo(OrderInfo orderInfo) throws Exception {

		// Rows with status 0 are orders and rows with status 1 are cancellations; rows with any
		// other status are ignored by the branches below.
		List<OrderInfo> list = orderDao.getOrderByUseridCpid(orderInfo.getUserid(), orderInfo.getCpid());

		List<OrderInfo> orderlist = new ArrayList<OrderInfo>();
		List<OrderInfo> cancellist = new ArrayList<OrderInfo>();

		if (list != null && list.size() > 0) {

			for (OrderInfo listOrderInfo : list) {
				System.out.println(JSON.toJSONString(listOrderInfo));
				if (listOrderInfo.getStatus() == 0) { // 订购
					orderlist.add(listOrderInfo);
				} else if (listOrderInfo.getStatus() == 1) { // 退订
					cancellist.add(listOrderInfo);
				}
			}
		}

		String ordertime = "";
		String endtime = "";
		String canceltime = "";
		String orderstatus = "";
		String orderchannel = "";
		String cancelchannel = "";

		// 如果只有订购
		if (orderlist.size() > 0 && cancellist.size() == 0) {

			// With orders only, the earliest ordertime and its channel are kept. Because the
			// comparison uses <=, a tie goes to the later row. Cancel time, end time and cancel
			// channel stay empty.
			orderstatus = "0";

			for (OrderInfo orderOrderBean : orderlist) {

				if (StringUtils.isEmpty(ordertime)) {
					ordertime = orderOrderBean.getOrdertime();
				}

				// 存最早的订购
				if (NumberUtils.toLong(orderOrderBean.getOrdertime()) <= NumberUtils.toLong(ordertime)) {
					ordertime = orderOrderBean.getOrdertime();
					orderchannel = orderOrderBean.getOrderchannel();
				}

			}

		}

		// 如果只有退订
		else if (cancellist.size() > 0 && orderlist.size() == 0) {

			// With cancellations only, the earliest ordertime is kept along with the latest
			// canceltime, its endtime and its cancel channel. Example: rows (order 20240101,
			// cancel 20240301) and (order 20240201, cancel 20240401) give ordertime 20240101 and
			// canceltime 20240401.
			orderstatus = "1";

			for (OrderInfo cancelOrderBean : cancellist) {

				if (StringUtils.isEmpty(ordertime)) {
					ordertime = cancelOrderBean.getOrdertime();
					canceltime = cancelOrderBean.getCanceltime();
				}

				// 最早一次订购时间
				if (NumberUtils.toLong(cancelOrderBean.getOrdertime()) <= NumberUtils.toLong(ordertime)) {
					ordertime = cancelOrderBean.getOrdertime();
					orderchannel = cancelOrderBean.getOrderchannel();
				}

				// 最后一次退订时间
				if (NumberUtils.toLong(cancelOrderBean.getCanceltime()) >= NumberUtils.toLong(canceltime)) {
					canceltime = cancelOrderBean.getCanceltime();
					endtime = cancelOrderBean.getEndtime();
					cancelchannel = cancelOrderBean.getCancelchannel();
				}

			}

		}

		// 订购和退订都有的情况
		else if (cancellist.size() > 0 && orderlist.size() > 0) {

			// With both kinds of row, the status is "0" and only the earliest ordertime and
			// channel across both lists are kept; the cancel fields stay empty.
			orderstatus = "0";

			for (OrderInfo allOrderBean : list) {

				if (allOrderBean.getStatus() == 0 || allOrderBean.getStatus() == 1) {

					// 存最早订购时间
					if (StringUtils.isEmpty(ordertime)) {
						ordertime = allOrderBean.getOrdertime();
					}

					if (NumberUtils.toLong(allOrderBean.getOrdertime()) <= NumberUtils.toLong(ordertime)) {
						ordertime = allOrderBean.getOrdertime();
						orderchannel = allOrderBean.getOrderchannel();
					}
				}

			}
		} else {
			// This covers a null or empty list, and any list with no rows of status 0 or 1.
			throw new BussinessException("8010", "order数据异常");
		}

		orderInfo.setEndtime(endtime);
		orderInfo.setCanceltime(canceltime);
		// orderstatus can only be "0" or "1" at this point, so Integer.valueOf cannot fail.
		orderInfo.setOrderstatus(Integer.valueOf(orderstatus));
		orderInfo.setOrdertime(ordertime);
		orderInfo.setOrderchannel(orderchannel);
		orderInfo.setCancelchannel(cancelchannel);

	}

	/**
	 * For type "0" an order event is built, stamped with the current time as ordertime; any other
	 * type builds a cancel event. The spid is always sent as "10081". Any exception, including one
	 * from the URL lookup or the post, is printed and swallowed, so callers never see a failure.
	 */
	public void insertCctvMq(OrderInfo orderInfo, String type) {

		try {
			Map<String, String> map = new HashMap<>();

			map.put("userid", orderInfo.getUserid());
			map.put("cpid", orderInfo.getCpid());
			map.put("spid", "10081");
			map.put("province", orderInfo.getProvince());
			map.put("area", orderInfo.getArea());

			if (type.equals("0")) {

				map.put("status", "0");
				map.put("ordertime", DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"));
				map.put("canceltime", ""); // 订购时，取消时间为空
				map.put("orderchannel", orderInfo.getOrderchannel());
				map.put("cancelchannel", "");

			} else {

				map.put("status", "1");
				map.put("ordertime", "");// 取消时，订购时间为空
				map.put("canceltime", DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"));
				map.put("orderchannel", ""); // 取消时，订购渠道为空
				map.put("cancelchannel", orderInfo.getCancelchannel());

			}

			map.put("videoid", "");
			map.put("type", "vacOrder");

			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");

			URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}

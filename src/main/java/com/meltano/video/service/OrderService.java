/*
 * Runs subscription orders, cancellations, pre-order cancellations and order queries for a user
 * against a cp/sp pair. orderCheck validates the request and fills in province and area before
 * order is called. order then checks the user's existing orders and the white list, may place the
 * order through CAP, and stores it locally. For some cp/sp pairs it also writes activity records,
 * and cancel follows the same pattern in reverse. Order and cancel outcomes pass through the
 * shared error-code handling and are logged by saveLog, with a result code of "0" on success.
 * queryOrder merges live orders with pre-orders.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.WhiteBean;
import com.meltano.video.dto.QueryDataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.OrderLog;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.AreaDao;
import com.meltano.video.mapper.CommConfDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.OrderLogDao;
import com.meltano.video.mapper.PreOrderDao;
import com.meltano.video.mapper.QueryOrderDao;
import com.meltano.video.mapper.QueryPreOrderDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.WhiteDao;
import com.meltano.video.util.URLUtil;
import com.meltano.video.validate.ChannelOrderValidate;
import com.meltano.video.validate.ProvinceValidate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderService {
	/**
	 * Used only by order, to note when the order log is skipped.
	 */
	private static Logger log = Logger.getLogger(OrderService.class);
	@Autowired
	private ComonService comonService;
	@Autowired
	private CpSpService cpSpService;
	@Autowired
	private MobService mobService;
	@Autowired
	private OrderDao orderDao;
	@Autowired
	private PreOrderDao preOrderDao;
	@Autowired
	private WhiteDao whiteDao;
	@Autowired
	private CpSpDao cpSpDao;
	@Autowired
	private SysDao sysDao;
	@Autowired
	private AreaDao areaDao;
	@Autowired
	private QueryOrderDao queryOrderDao;
	@Autowired
	private ActiveDao activeDao;
	@Autowired
	private OrderLogDao orderLogDao;
	@Autowired
	private QueryPreOrderDao queryPreOrderDao;
	@Autowired
	private EcbService ecbService;
	@Autowired
	private VacControlService vacControlService;
	@Autowired
	private CctvActivityService cctvActivityService;
	@Autowired
	private EcbBalanceService ecbBalanceService;
	@Autowired
	private ProvinceValidate provinceValidate;
	@Autowired
	private ChannelOrderValidate channelOrderValidate;
	@Autowired
	private UnifiedAuthService unifiedAuthService;
	@Autowired
	private CapOrderService capOrderService;
	@Autowired
	private CapKbxkQryService capKbxkQryService;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private CommConfDao commConfDao;

	/**
	 * The common, sp and mobile checks run in that order, and each aborts by throwing
	 * BussinessException. Province and area are then filled from the area lookup: missing keys
	 * become empty strings, and no row leaves the supplied values unchanged.
	 */
	public void orderCheck(OrderInfo orderInfo) throws BussinessException {

		// 公共校验
		comonService.checkOrder(orderInfo);

		// 校验CPsp信息
		cpSpService.checkSp(orderInfo);

		// 号码校验
		mobService.checkMob(orderInfo);

		// 获取区域编码
		Map<String, String> map = areaDao.getArea(orderInfo.getUserid());
		if (map != null) {
			orderInfo.setProvince(map.get("province") == null ? "" : map.get("province"));
			orderInfo.setArea(map.get("area") == null ? "" : map.get("area"));
		}
		// The cpid "twowei" is rewritten to tencent, with spid 6 when canceltype is 1 and spid 101
		// otherwise. This happens before valiProvinceLimit, so the province limit is checked
		// against the rewritten ids.
		if (orderInfo.getCpid().equals("twowei")) {
			if (orderInfo.getCanceltype() == 1) {
				orderInfo.setCpid("tencent");
				orderInfo.setSpid("6");
			} else {
				orderInfo.setCpid("tencent");
				orderInfo.setSpid("101");
			}
		}
		// 省份限制校验
        comonService.valiProvinceLimit(orderInfo);

	}


	/**
	 * The caller's channel is kept in webchannel because the channel field may later be
	 * overwritten with CAP or SMSCAP. resultcode and errorinfo change only in the catch block, so
	 * finally logs "0" with empty info unless an exception was thrown.
	 */
	public void order(OrderInfo orderInfo) throws Exception {
		String webchannel = orderInfo.getChannel();
		OrderInfo oldorderInfo = null;
		String resultcode = "0";
		String errorinfo = "";
		try {

			// 省份及渠道限制校验
		    provinceValidate.provinceValidate(orderInfo.getCpid(), orderInfo.getSpid(), orderInfo.getProvince());
			channelOrderValidate.channelValidate(orderInfo.getCpid(), orderInfo.getSpid(), orderInfo.getChannel(),
					orderInfo.getProvince());

			// 判断是否存在订购记录
			List<OrderInfo> localOrderInfos = orderDao.getOrderByUserid(orderInfo.getUserid());
			cpSpDao.getCpSp(orderInfo.getCpid(), orderInfo.getSpid());

			// Each existing order is tested against the rules below in sequence, and the first
			// rule that matches either throws or moves on to the next record.
			if (localOrderInfos != null && localOrderInfos.size() > 0) {
				// 遍历历史订单
				for (OrderInfo localOrderInfo : localOrderInfos) {

					// 判断用户是否已订购相同订单
					if (localOrderInfo.getSpid().equals(orderInfo.getSpid()) && localOrderInfo.getStatus() == 0) {
						throw new BussinessException("9060", "用户已订购");
					}

					// 判断用户订购相同订单本月已退订 则继续订购
					if (localOrderInfo.getSpid().equals(orderInfo.getSpid()) && localOrderInfo.getStatus() != 0
							&& NumberUtils.toLong(localOrderInfo.getCanceltime().substring(0, 6)) == NumberUtils.toLong(
									DateFormatUtils.format(new Date(), "yyyyMMddHHmmss").substring(0, 6))) {
						// Remembers a same-spid order that was cancelled in the current month,
						// comparing the first six digits of canceltime with the current yyyyMM. A
						// later block then skips the ECB query and records activity type 1.
						// Setting status 2 for vac users lets an ordertype 2 re-order still go
						// through CAP.
						oldorderInfo = localOrderInfo;
						// ordertype为2时判断是否vac用户
						if(orderInfo.getOrdertype() == 2 && vacControlService.isVac(orderInfo)){
							// vac用户置状态为2，再次走认证订购
							oldorderInfo.setStatus(2);
						}
						// Skips the remaining checks for this record, including the mutex check.
						continue;
					}

					// 退订生效时间晚于当前订购时间
					if (localOrderInfo.getSpid().equals(orderInfo.getSpid()) && localOrderInfo.getStatus() == 1
							&& NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) < NumberUtils
									.toLong(localOrderInfo.getCanceltime())) {
						// Same-month cancellations already continued above, so this fires only for
						// a cancelled order whose canceltime falls in a later month than now.
						throw new BussinessException("9065", "订购时间早于退订时间");
					}

					// 判断用户是订购互斥名单订单
					String[] mutexs = null;
					// The list is split on commas after one outer trim, and its entries are not
					// trimmed. For example, "84, 101" yields "84" and " 101", and the second entry
					// never matches spid "101".
					if (orderInfo.getMutex() != null) {
						mutexs = orderInfo.getMutex().trim().split(",");
					}

					// 用户已订购mutex列表内的订单
					if (mutexs != null && mutexs.length > 0 && Arrays.asList(mutexs).contains(localOrderInfo.getSpid())) {
						throw new BussinessException("9061", "用户已订购相同产品或者未失效");
					}
				}
			}

			System.out.println("1");
			// The white-list entry is looked up by userid and cpid. Type "1" blocks ordering, and
			// vac "1" or no entry at all lets the CAP path below run.
			WhiteBean whiteBean = whiteDao.getUser(orderInfo.getUserid(), orderInfo.getCpid());
			if (whiteBean != null) {

				if (whiteBean.getType().equals("1")) {
					throw new BussinessException("9065", "黑名单用户禁止订购");
				}
			}
			System.out.println("2");

			// 调用CAP订购
			if ((orderInfo.getOrdertype() == 1 || (orderInfo.getOrdertype() == 2
					&& (oldorderInfo == null || oldorderInfo.getStatus() == 2))) && (whiteBean == null || whiteBean.getVac().equals("1"))) {
				String brand = "";
				System.out.println("3");
				// The ECB query runs only for orders with no same-month cancellation.
				if (oldorderInfo == null) {
					brand = ecbService.queryEcb(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid(), orderInfo.getProvince());
				}
				System.out.println("4");
				ecbBalanceService.queryEcbBalance(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid(),orderInfo.getProvince());
				System.out.println("5");
				// canOrder runs outside the try block, so a rejection here throws before
				// saveVacOrder is reached.
				vacControlService.canOrder(orderInfo);
				// If the CAP call throws, result stays "" and saveVacOrder receives an empty
				// result.
				String result = "";
				// The vac lock taken by canOrder is released, and a successful order recorded,
				// however the CAP order ends.
				try {
				// 有seqnumber时accesstype为3
				String accesstype = "1";
				// StringUtils.isEmpty treats both null and "" as empty, so either keeps accesstype
				// "1".
				if(!StringUtils.isEmpty(orderInfo.getSeqnumber())){
					accesstype = "3";
				}
				
				System.out.println("6");
				// 基开查询
				capKbxkQryService.capKbxkQry(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid());
				// The channel becomes SMSCAP only when subtype is exactly "1". The finally block's
				// 9666 check reads this field, so a failure before this point leaves the caller's
				// channel in place.
				orderInfo.setChannel("CAP");
				if ("1".equals(orderInfo.getSubtype())) {
					orderInfo.setChannel("SMSCAP");
				}
				System.out.println("7");
				result = capOrderService.order(orderInfo,accesstype);
				} finally {
					vacControlService.saveVacOrder(orderInfo, result);
				}

			}
			// The order time and effect time come from sysDao rather than the JVM clock.
			orderInfo.setOrdertime(sysDao.getSysTime());
			orderInfo.setEffecttime(sysDao.getEfftTime());
			orderInfo.setOrderchannel(webchannel);
			System.out.println("8");
			orderDao.order(orderInfo);
			// 腾讯与cctv同步活动信息
			if (orderInfo.getCpid().equals("tencent") && (orderInfo.getSpid().equals("84") || orderInfo.getSpid().equals("101"))) {

				System.out.println("9");
				// An order with no same-month cancellation is recorded as activity type 0 and one
				// that re-orders after a cancellation as type 1.
				if (oldorderInfo == null) {
					activeDao.orderActivity(getActivityBean(orderInfo, 0));
				} else {
					activeDao.orderActivity(getActivityBean(orderInfo, 1));
				}

			} else if (orderInfo.getCpid().equals("cctv") && orderInfo.getSpid().equals("10081")) {
				cctvActivityService.activity(orderInfo, "0");
			}
			System.out.println("10");
		} catch (Exception e) {
			// A failure before the channel was copied over is still logged with the caller's channel.
			orderInfo.setOrderchannel(webchannel);
			// 8000 covers every exception that is not a BussinessException.
			resultcode = "8000";
			errorinfo = "系统忙,请稍后再试";
			if (e instanceof BussinessException) {
				resultcode = ((BussinessException) e).getCode();
				errorinfo = e.getMessage();
				// Caps the logged message at 200 characters.
				if(errorinfo.length() > 200){
					errorinfo = errorinfo.substring(0,200);
				} 
				// The code is kept but the message is reduced to the fixed text, while errorinfo
				// keeps the longer text for the log written in finally.
				if (errorinfo.contains("cap订购失败")) {
					throw new BussinessException(resultcode, "cap订购失败");
				}
			}
			throw e;
		} finally {
			// A 9666 result on the CAP or SHARE channel suppresses the order log. CAP is set only
			// once the flow reaches the CAP block, while SHARE can only come from the caller.
			if ("9666".equals(resultcode) && ("CAP".equals(orderInfo.getChannel()) || "SHARE".equals(orderInfo.getChannel()))) {
				log.info("调CAP或调能力平台接口返回指定错误信息查询CAP落订购关系，不记录订购日志，userid=>" + orderInfo.getUserid() + " : " + orderInfo.getSpid());
			} else {
				// insert订购日志
				saveLog(orderInfo, resultcode, errorinfo, "0");
			}
		}
	}

	/**
	 * The active type is chosen as 8 for cpid cctv, then 11 for spid 101, and 6 otherwise. For
	 * example, tencent/84 gives 6 and tencent/101 gives 11. Type 0 also sets vipstatus 2, and any
	 * other type leaves vipstatus unset.
	 */
	public ActivityBean getActivityBean(OrderInfo orderInfo, int type) {
		ActivityBean bean = new ActivityBean();
		bean.setUserid(orderInfo.getUserid());
		bean.setCpid(orderInfo.getCpid());
		bean.setSpid(orderInfo.getSpid());
		bean.setProvince(orderInfo.getProvince());
		bean.setOrdertime(orderInfo.getOrdertime());
		bean.setArea(orderInfo.getArea());
		if (orderInfo.getCpid().equals("cctv")) {
			bean.setActiveType("8");
		} else if (orderInfo.getSpid().equals("101")) {

			bean.setActiveType("11");
		} else {
			bean.setActiveType("6");
		}
		bean.setOrderchannel(orderInfo.getOrderchannel());
		if (type == 0) {
			bean.setType("0");
			bean.setVipstatus("2");
		} else {
			bean.setType("1");
		}
		System.out.println(JSON.toJSONString(bean));
		return bean;
	}

	/**
	 * Uses the same active-type rule as getActivityBean but carries the cancel fields. Callers
	 * therefore set canceltime, endtime and cancelchannel on orderInfo before building the bean,
	 * as cancel and preCancel do.
	 */
	public ActivityBean getCancelActivityBean(OrderInfo orderInfo) {
		ActivityBean bean = new ActivityBean();
		bean.setUserid(orderInfo.getUserid());
		bean.setCpid(orderInfo.getCpid());
		bean.setSpid(orderInfo.getSpid());
		if (orderInfo.getCpid().equals("cctv")) {
			bean.setActiveType("8");
		} else if (orderInfo.getSpid().equals("101")) {
			bean.setActiveType("11");
		} else {
			bean.setActiveType("6");
		}
		bean.setCancelchannel(orderInfo.getCancelchannel());
		bean.setCanceltime(orderInfo.getCanceltime());
		bean.setEndtime(orderInfo.getEndtime());
		return bean;
	}

	/**
	 * Rejects every call with code 10111.
	 */
	public void preOrder(OrderInfo orderInfo) throws Exception {
		throw new BussinessException("10111", "预定功能已下线");
	}

	/**
	 * A missing order gives 9063 and one with status 1 gives 9064. CAP is asked to cancel only
	 * when canceltype is 1 and the user has no white-list entry or has vac "1". The cancel log is
	 * written in finally whatever the outcome.
	 */
	public void cancel(OrderInfo orderInfo) throws Exception {
		String resultcode = "0";
		String errorinfo = "";
		String webChannel = orderInfo.getChannel();
		try {
			OrderInfo localOrderInfo = orderDao.getOrder(orderInfo);
			if (localOrderInfo == null) {
				throw new BussinessException("9063", "用户没有订购");
			} else if (localOrderInfo.getStatus() == 1) {
				throw new BussinessException("9064", "用户已退订");
			}
			WhiteBean whiteBean = whiteDao.getUser(orderInfo.getUserid(), orderInfo.getCpid());
			if (orderInfo.getCanceltype() == 1) {
				if (whiteBean == null || whiteBean.getVac().equals("1")) {
					// 获取cp sp参数
					cpSpDao.getCpSp(orderInfo.getCpid(), orderInfo.getSpid());
					// 调用CAP进行退订
					orderInfo.setChannel("CAP");
					if ("1".equals(orderInfo.getSubtype())) {
						orderInfo.setChannel("SMSCAP");
					}
					capOrderService.cancel(orderInfo);
				}
			}
			// The cancel time and end time come from sysDao, and the cancel channel is the
			// caller's original channel, not CAP or SMSCAP.
			orderInfo.setCanceltime(sysDao.getSysTime());
			orderInfo.setEndtime(sysDao.getLastDay());
			orderInfo.setCancelchannel(webChannel);
			orderDao.cancel(orderInfo);
			// The same cp/sp pairs as in order get activity sync, using the cancel bean or the
			// cctv flag "1".
			if (orderInfo.getCpid().equals("tencent") && (orderInfo.getSpid().equals("84") || orderInfo.getSpid().equals("101"))) {

				activeDao.cancelActivity(getCancelActivityBean(orderInfo));

			} else if (orderInfo.getCpid().equals("cctv") && orderInfo.getSpid().equals("10081")) {
				cctvActivityService.activity(orderInfo, "1");
			}
		} catch (Exception e) {
			// Error mapping matches order: 8000 by default, the business code and message
			// truncated to 200 characters otherwise, and a fixed message when the text contains
			// "cap退订失败".
			orderInfo.setCancelchannel(webChannel);
			resultcode = "8000";
			errorinfo = "系统忙,请稍后再试";
			if (e instanceof BussinessException) {
				resultcode = ((BussinessException) e).getCode();
				errorinfo = e.getMessage();
				if(errorinfo.length() > 200){
					errorinfo = errorinfo.substring(0,200);
				} 
				if (errorinfo.contains("cap退订失败")) {
					throw new BussinessException(resultcode, "cap退订失败");
				}
			}
			throw e;
		} finally {
			// insert退订日志
			saveLog(orderInfo, resultcode, errorinfo, "1");
		}
	}

	/**
	 * Works on the pre-order table with no try block and no log, so any exception goes straight to
	 * the caller. A pre-order whose ordertime is later than the current time is rejected with
	 * 9066.
	 */
	public void preCancel(OrderInfo orderInfo) throws BussinessException {
		OrderInfo localOrderInfo = preOrderDao.getOrder(orderInfo.getUserid(), orderInfo.getCpid(),
				orderInfo.getSpid());
		if (localOrderInfo == null) {
			throw new BussinessException("9067", "用户没有订购");
		} else if (localOrderInfo.getStatus() == 1) {
			throw new BussinessException("9068", "已取消预订购");
		} else if (NumberUtils.toLong(localOrderInfo.getOrdertime()) > NumberUtils
				.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))) {
			throw new BussinessException("9066", "退订时间早于订购时间");
		}
		// The cancel channel is the caller's channel, because this path never rewrites it.
		orderInfo.setCanceltime(sysDao.getSysTime());
		orderInfo.setEndtime(sysDao.getLastDay());
		orderInfo.setCancelchannel(orderInfo.getChannel());
		preOrderDao.cancel(orderInfo);
		// 腾讯84 退订同步活动信息
		if (orderInfo.getCanceltype() == 5 && orderInfo.getCpid().equals("tencent")
				&& orderInfo.getSpid().equals("84")) {
			activeDao.cancelActivity(getCancelActivityBean(orderInfo));
		}
	}

	/**
	 * Returns a list that is never null but may be empty, with live orders first and pre-orders
	 * after them. Null results from either DAO are skipped.
	 */
	public List<QueryDataOutPipe> queryOrder(OrderInfo orderInfo) {
		List<QueryDataOutPipe> list = new ArrayList<QueryDataOutPipe>();
		List<QueryDataOutPipe> listQueryDataOutPipe = queryOrderDao.getOrder(orderInfo);
		if (listQueryDataOutPipe != null && listQueryDataOutPipe.size() > 0) {
			for (QueryDataOutPipe queryDataOutPipe : listQueryDataOutPipe) {
				list.add(queryDataOutPipe);
			}
		}
		List<QueryDataOutPipe> prelistQueryDataOutPipe = queryPreOrderDao.getOrder(orderInfo);
		if (prelistQueryDataOutPipe != null && prelistQueryDataOutPipe.size() > 0) {
			for (QueryDataOutPipe queryDataOutPipe : prelistQueryDataOutPipe) {
				// A pre-order status of "0" is reported as "2" and any other status as "3", which
				// keeps pre-orders apart from live-order statuses.
				if (queryDataOutPipe.getOrderstatus().equals("0")) {
					queryDataOutPipe.setOrderstatus("2");
				} else {
					queryDataOutPipe.setOrderstatus("3");
				}
				list.add(queryDataOutPipe);
			}
		}
		return list;
	}

	/**
	 * Posts a JSON map with type "twhx" to the URL stored under dictionary key mqReciveUrl. Any
	 * exception is printed and swallowed, so the caller never sees a failure.
	 */
	public void insertPushTw(OrderInfo orderInfo) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderInfo.getUserid());
			map.put("kcSpid", orderInfo.getSpid());
			map.put("kcCpid", orderInfo.getCpid());
			map.put("type", "twhx");
			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
			URLUtil.post(mqReciveUrl,JSON.toJSONString(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A type of "0" logs status 0, the order channel and orderstatus 2. Any other type logs status
	 * 1, the cancel channel and orderstatus 4.
	 */
	public void saveLog(OrderInfo orderInfo, String resultCode, String errorInfo, String type) {
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype("");

		if (type.equals("0")) {
			orderLog.setStatus(0);
			orderLog.setChannel(orderInfo.getOrderchannel());
			orderLog.setOrderstatus(2);
		} else {
			orderLog.setStatus(1);
			orderLog.setChannel(orderInfo.getCancelchannel());
			orderLog.setOrderstatus(4);
		}
		orderLog.setArea(orderInfo.getArea());
		orderLog.setCpid(orderInfo.getCpid());
		orderLog.setIsexperience(orderInfo.getIsexperience());
		orderLog.setOrdertype(orderInfo.getOrdertype() + "");
		orderLog.setProvince(orderInfo.getProvince());
		orderLog.setArea(orderInfo.getArea());
		orderLog.setSpid(orderInfo.getSpid());
		orderLog.setUserid(orderInfo.getUserid());
		orderLog.setErrorcode(resultCode);
		orderLog.setErrorinfo(errorInfo);
		// times is treated as a start time in milliseconds, and the elapsed time is logged. For
		// example, times "1000" with a current time of 5000 gives "4000". An unparseable value
		// becomes 0, so the full current time is logged.
		if(StringUtils.isNotEmpty(orderInfo.getTimes()))
		   orderLog.setTimes((System.currentTimeMillis() - NumberUtils.toLong(orderInfo.getTimes()))+ "");
		System.out.println("orderLog=" + JSON.toJSONString(orderLog));
		orderLogDao.insertLog(orderLog);

	}
	public static void main(String[] args) {
		System.out.println("----");
	}
}

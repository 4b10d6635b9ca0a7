/*
 * Handles asynchronous subscription orders for a channel. check validates a signed request and
 * copies cpid, spid, userid, userval and usertype out of its JSON data field into the bean.
 * receive stores the bean with all three statuses set to "1", and query reports the outcome once
 * the sync status no longer ends in "1". Processing then runs in a fixed order on the stored
 * record: notifyOrder subscribes the user through order, and notifyVip hands a VipInfo to
 * GiveVipService only when the stored order result code is "0". notifyResult calls the external
 * open-platform callback only after the order and VIP statuses have both left "1", and each notify
 * step writes its outcome back through AsynDao in a finally block.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.AsynOrderBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.WhiteBean;
import com.meltano.video.dto.QueryAsynOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.AreaDao;
import com.meltano.video.mapper.AsynDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.WhiteDao;
import com.meltano.video.util.VacUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.n3r.ecaop.client.EcAopClient;
import org.n3r.ecaop.client.EcAopMethod;
import org.n3r.ecaop.client.EcAopResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AsynOrderService {

	@Autowired
	private ComonService comonService; // 公共校验

	@Autowired
	private ChannelValidate channelValidate; // 渠道校验

	@Autowired
	private CpSpService cpSpService; // cpsp校验

	@Autowired
	private MobService mobService; // 沃号码校验

	@Autowired
	private AsynDao asynDao;

	@Autowired
	private OrderidValidate orderidValidate; // 流水号校验

	@Autowired
	private CpSpDao cpSpDao;

	@Autowired
	private AreaDao areaDao;

	@Autowired
	private GiveVipService giveVipService;

	@Autowired
	private WhiteDao whiteDao;

	@Autowired
	private VacControlService vacControlService;

	@Autowired
	private EcbService ecbService;

	@Autowired
	private SysDao sysDao;

	@Autowired
	private OrderDao orderDao;

	@Autowired
	private UnifiedAuthService unifiedAuthService;

	/**
	 * Logger bound to the category named "ERROR" rather than to this class; only notifyResult uses
	 * it, to record callback failures.
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");


	/**
	 * @Title: check
	 * @Description: 参数校验
	 * @param asynOrderBean
	 * @throws BussinessException
	 */
	public void check(AsynOrderBean asynOrderBean) throws BussinessException {

		// 1、时间戳校验
		comonService.checkTimestamp(asynOrderBean.getTimestamp());

		// 2、渠道校验
		channelValidate.validate(asynOrderBean.getChannel());

		// 3、签名校验
		comonService.checkSignAsyn(asynOrderBean);

		// Timestamp, channel and signature are checked on the whole bean before the data field is
		// read at all.
		String data = asynOrderBean.getData();

		// Empty data is rejected with 9073, but data that is not valid JSON makes fastjson throw
		// its own exception instead of a BussinessException.
		if (StringUtils.isEmpty(data)) {
			throw new BussinessException("9073", "data不能为空");
		}

		JSONObject obj = JSON.parseObject(data);

		// The bean fields are set before each check that needs them, because checkAsynMob reads
		// userid from the bean rather than from a parameter.
		asynOrderBean.setCpid(obj.getString("cpid"));
		asynOrderBean.setSpid(obj.getString("spid"));
		// 4、CPSP校验
		cpSpService.checkSp(asynOrderBean.getCpid(), asynOrderBean.getSpid());

		asynOrderBean.setUserid(obj.getString("userid"));
		// 5、沃号码校验
		mobService.checkAsynMob(asynOrderBean);

		// 6、流水号泛洪拦截
		orderidValidate.validateReceive(asynOrderBean.getOrderid(), asynOrderBean.getChannel());

		// These two values are stored only after every check has passed; notifyVip and asyncAop
		// read them later from the stored record.
		asynOrderBean.setUserval(obj.getString("userval"));
		asynOrderBean.setUsertype(obj.getString("usertype"));

	}

	/**
	 * @Title: checkQuery
	 * @Description: 查询接口校验
	 * @param asynOrderBean
	 * @throws BussinessException
	 */
	public void checkQuery(AsynOrderBean asynOrderBean) throws BussinessException {

		// 1、时间戳校验
		comonService.checkTimestamp(asynOrderBean.getTimestamp());

		// 2、签名校验
		comonService.checkSignAsynQuery(asynOrderBean);

		// 3、流水号泛洪拦截
		orderidValidate.validateQuery(asynOrderBean.getOrderid(), asynOrderBean.getChannel());
	}

	/**
	 * @Title: receive
	 * @Description: 数据入库
	 * @param asynOrderBean
	 */
	public void receive(AsynOrderBean asynOrderBean) {
		// Each stage is marked pending as "1", and notifyOrder, notifyVip and notifyResult all
		// test for that value before doing any work.
		asynOrderBean.setOrderstatus("1");// 订阅开始
		asynOrderBean.setVipstatus("1");// 赠送开始
		asynOrderBean.setSyncstatus("1");// 接口处理中
		asynDao.insert(asynOrderBean);
	}

	/**
	 * @Title: query
	 * @Description: 查询接口
	 * @param asynOrderBean
	 * @return
	 */
	public QueryAsynOutPipe query(AsynOrderBean asynOrderBean) throws BussinessException {
		QueryAsynOutPipe outpipe = new QueryAsynOutPipe();

		// The parameter is replaced by the stored record, so none of the request's other fields
		// reach the output.
		asynOrderBean = asynDao.query(asynOrderBean.getOrderid(), asynOrderBean.getChannel());
		if (asynOrderBean == null) {
			throw new BussinessException("9061", "无该订单号信息");
		}

		// endsWith is used rather than equals, so any sync status ending in "1" counts as
		// unfinished and is refused with 9060.
		if (asynOrderBean.getSyncstatus().endsWith("1")) {
			throw new BussinessException("9060", "该订单暂未处理完成");
		}

		outpipe.setUserid(asynOrderBean.getUserid());
		outpipe.setAction(asynOrderBean.getAction());
		outpipe.setActiontime(asynOrderBean.getSynctime());
		outpipe.setVipstatus(asynOrderBean.getVipstatus());
		outpipe.setOrderstatus(asynOrderBean.getOrderstatus());

		return outpipe;
	}

	/**
	 * @Title: notifyOrder
	 * @Description: 订购
	 * @param orderid
	 * @throws Exception
	 */
	public void notifyOrder(String orderid) throws Exception {
		// 1、查询未通知的数据库数据
		AsynOrderBean asynOrderBean = new AsynOrderBean();

		// The lookup and the sync-status check run before the try, so neither of these rejections
		// is written back by the finally block.
		asynOrderBean = asynDao.queryUnNotify(orderid);
		if (asynOrderBean == null) {
			throw new BussinessException("1040", "无该订单");
		}

		if (!asynOrderBean.getSyncstatus().equals("1")) {
			throw new BussinessException("1040", "该订单已处理完成");
		}

		// 2、参数组装
		String resultcode = "0";
		String errorinfo = "";

		try {
			// （1）获取cp跟sp信息
			CpSpBean cpSpbean = cpSpDao.getCpSp(asynOrderBean.getCpid(), asynOrderBean.getSpid());

			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setUserid(asynOrderBean.getUserid());
			orderInfo.setCpid(asynOrderBean.getCpid());
			orderInfo.setSpid(asynOrderBean.getSpid());
			orderInfo.setSyncstatus("0");
			orderInfo.setMutex(cpSpbean.getMutex());
			orderInfo.setChannel(asynOrderBean.getChannel());
			orderInfo.setOrderchannel(asynOrderBean.getChannel());
			orderInfo.setTimes(System.currentTimeMillis() + "");

			/******************* 区域信息 ******************************************/
			Map<String, String> map = areaDao.getArea(orderInfo.getUserid());
			// With no area row, province and area stay unset; with a row, a missing key becomes ""
			// rather than null.
			if (map != null) {
				orderInfo.setProvince(map.get("province") == null ? "" : map.get("province"));
				orderInfo.setArea(map.get("area") == null ? "" : map.get("area"));
			}

			order(orderInfo, cpSpbean, asynOrderBean.getAction());

		} catch (Exception e) {
			// 记录通知结果，并抛出异常
			if (e instanceof BussinessException) {
				resultcode = ((BussinessException) e).getCode();
				errorinfo = e.getMessage();
			} else {
				resultcode = "8000";
				errorinfo = "系统忙，请稍后再试";
			}

			throw e;

		} finally {
			// Runs on success and on failure, so the record gets resultcode "0" and an empty
			// message only when order completed without an exception.
			asynDao.updateOrderStatus(orderid, resultcode, errorinfo);
		}

	}

	/**
	 * @Title: order
	 * @Description: 订购
	 * @throws Exception
	 * @throws BussinessException
	 */
	public void order(OrderInfo orderInfo, CpSpBean cpSpbean, String action) throws Exception {

		// 4、验证黑名单
		WhiteBean whiteBean = whiteDao.getUser(orderInfo.getUserid(), orderInfo.getCpid());
		// A row of type "1" blocks the order. With no row, or with vac "1", the balance, limit,
		// authorization and VAC steps all run; a non-blacklisted row with any other vac value
		// skips straight to saving the order.
		if (whiteBean != null && whiteBean.getType().equals("1")) {
			throw new BussinessException("9065", "黑名单用户禁止订购");
		}

		if (whiteBean == null || whiteBean.getVac().equals("1")) {

			// 查询金额是否可以继续
			ecbService.queryEcb(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid(),
					orderInfo.getProvince());

			// 5、限制性用户的限制
			vacControlService.canOrder(orderInfo);

			// 6、统一授权
			unifiedAuthService.remainUserSync(orderInfo);

			// 7、VAC 订阅
			String result = VacUtil.vac(orderInfo.getUserid(), cpSpbean.getSpcode(), cpSpbean.getVacproductid(),
					cpSpbean.getType(), orderInfo.getId() == null ? "" : orderInfo.getId());

			// 更新vac订购结果
			vacControlService.saveVacOrder(orderInfo, result);

			// The VAC result is saved before this check, so failed attempts are stored as well;
			// any result other than "0" becomes the error code.
			if (!result.equals("0")) {
				throw new BussinessException(result, "订购失败，VAC错误");
			}

		}

		// 8、订购成功入库操作
		orderInfo.setOrdertime(sysDao.getSysTime());
		// Order, effective and end times all come from SysDao, and orderchannel is set again from
		// channel just before the order row is inserted.
		orderInfo.setEffecttime(sysDao.getEfftTime());
		orderInfo.setOrderchannel(orderInfo.getChannel());
		orderInfo.setEndtime(sysDao.getLastDay());
		orderDao.order(orderInfo);
	}

	/**
	 * @Title: notifyVip
	 * @Description: 会员赠送
	 * @param orderid
	 * @throws Exception
	 */
	public void notifyVip(String orderid) throws Exception {

		// 1、查询未通知的数据库数据
		AsynOrderBean asynOrderBean = new AsynOrderBean();

		// Unlike in notifyOrder, the VIP-status check sits inside the try, so an already-processed
		// record is itself written back with code 1040.
		asynOrderBean = asynDao.queryUnNotify(orderid);
		if (asynOrderBean == null) {
			throw new BussinessException("1040", "无该订单");
		}

		// 2、参数组装
		String resultcode = "0";
		String errorinfo = "";

		try {

			// 会员已处理过，不再赠送
			if (!asynOrderBean.getVipstatus().equals("1")) {
				throw new BussinessException("1040", "该订单已处理完成");
			}

			// 订购结果为0，则继续赠送
			if (!asynOrderBean.getResultcode().equals("0")) {
				throw new BussinessException(asynOrderBean.getResultcode(), asynOrderBean.getErrorinfo());
			}

			// 3、会员赠送
			VipInfo activityInfo = new VipInfo();
			activityInfo.setUserid(asynOrderBean.getUserid());
			activityInfo.setCpid(asynOrderBean.getCpid());
			activityInfo.setSpid(asynOrderBean.getSpid());
			activityInfo.setUsertype(asynOrderBean.getUsertype());
			activityInfo.setUserval(asynOrderBean.getUserval());
			// Activity type "14" and an empty VIP name are fixed for every record on this path.
			activityInfo.setActivetype("14");
			activityInfo.setVipname("");
			activityInfo.setChannel(asynOrderBean.getChannel());

			// 操作类型不为1时，类型设为1退订会员
			if (!asynOrderBean.getAction().equals("1")) {
				// Any action other than "1" sets type 1, while action "1" leaves the VipInfo
				// default untouched.
				activityInfo.setType(1);
			}

			// 会员赠送
			giveVipService.give(activityInfo);

		} catch (Exception e) {
			// 记录通知结果，并抛出异常
			if (e instanceof BussinessException) {
				resultcode = ((BussinessException) e).getCode();
				errorinfo = e.getMessage();
			} else {
				resultcode = "8000";
				errorinfo = "系统忙，请稍后再试";
			}

			throw e;

		} finally {
			asynDao.updateVipStatus(orderid, resultcode, errorinfo);
		}
	}

	/**
	 * @Title: notifyResult
	 * @Description: 结果通知接口
	 * @param orderid
	 * @throws Exception
	 */
	public void notifyResult(String orderid) throws Exception {
		// 1、查询未通知的数据库数据
		AsynOrderBean asynOrderBean = new AsynOrderBean();

		asynOrderBean = asynDao.queryUnNotify(orderid);
		if (asynOrderBean == null) {
			throw new BussinessException("1040", "无该订单");
		}

		// The checks run in order: missing record, already synced, order still pending (1042), VIP
		// still pending (1043); none of these is inside the try, so no record is updated for them.
		if (!asynOrderBean.getSyncstatus().equals("1")) {
			throw new BussinessException("1040", "该订单已处理完成");
		}

		// 订购接口还没有处理完成，不能回调
		if (asynOrderBean.getOrderstatus().equals("1")) {
			throw new BussinessException("1042", "该订单订购还未处理");
		}

		// 赠送接口还没完成，不能回调
		if (asynOrderBean.getVipstatus().equals("1")) {
			throw new BussinessException("1043", "该订单会员还未赠送");
		}

		try {
			// 电商异步通知
			getResult(asynOrderBean);
		} catch (Exception e) {
			// On failure respcode becomes "-1" while syncstatus stays "1", so the record can still
			// pass the checks above on a later notification.
			ErrorLOGGER.error("电商通知接口错误", e);
			asynOrderBean.setRespcode("-1");
			throw e;

		} finally {
			// Saves the bean whether or not the callback succeeded, carrying whatever getResult or
			// the catch block set on it.
			asynDao.updateByOrderId(asynOrderBean);
		}

	}

	/**
	 * The raw response is stored before parsing, so it is kept even if parsing then fails. Only
	 * respcode "0000" sets syncstatus to "0" and ends the pending state; any other code, such as
	 * "9999", leaves it at "1".
	 */
	public void getResult(AsynOrderBean asynOrderBean) throws Exception {

		// 调用电商异步接口
		String result = asyncAop(asynOrderBean);

		asynOrderBean.setRetrunput(result);

		JSONObject obj = JSON.parseObject(result);
		asynOrderBean.setRespcode((String) obj.get("respcode"));

		// 通知成功，不在继续通知
		if (obj.get("respcode").equals("0000")) {
			asynOrderBean.setSyncstatus("0");
		}

	}

	/**
	 * @Title: asyncAop
	 * @Description: 异步回调
	 * @param asynOrderBean
	 * @return String 返回类型
	 */
	private String asyncAop(AsynOrderBean asynOrderBean) {

		// apptx is the current time in milliseconds as a decimal string and serves as the
		// transaction id for this call.
		String asyncUrl = "http://open.10010.com/openservlet";
		String appkey = "YOUR_APP_KEY";
		String method = "com.ssp.method.tencentvideovipinform";
		String apptx = System.currentTimeMillis() + "";
		String secret = "YOUR_APP_SECRET";

		// Two formats are taken from separate Date objects: timestamp with separators for the
		// protocol fields, and compact busitime for the business fields.
		String timestamp = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		String outorder = asynOrderBean.getOrderid();
		String usernumber = asynOrderBean.getUserid();
		String usertype = asynOrderBean.getUsertype();
		String userval = asynOrderBean.getUserval();
		String busitime = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
		String resultcode = asynOrderBean.getResultcode();

		// A new client is built on every call, and one map carries both the protocol fields and
		// the business fields, including the order result code stored on the record.
		EcAopClient aopClient = new EcAopClient(asyncUrl, appkey, secret);
		EcAopMethod ecAopMethod = aopClient.createEcAopMethod(method, Map.class);

		Map<String, String> map = new HashMap<String, String>();
		map.put("appkey", appkey);
		map.put("method", method);
		map.put("apptx", apptx);
		map.put("timestamp", timestamp);

		map.put("outorder", outorder);
		map.put("usernumber", usernumber);
		map.put("usertype", usertype);
		map.put("userval", userval);
		map.put("busitime", busitime);
		map.put("resultcode", resultcode);

		EcAopResult aopResult = ecAopMethod.exec(map);

		// Returns the raw response text; getResult parses it as JSON.
		return aopResult.getResponse();
	}

}

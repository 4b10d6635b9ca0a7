/*
 * Validates, stores and cancels a user's subscription orders and pre-orders for a cpid/spid
 * product, then logs them and lists them. orderCheck runs the shared checks and fills in province
 * and area. order and cancel load the existing records and reject duplicates, blacklisted users
 * and failed VAC calls. They then write through the DAOs and, for cpid "tencent" with spid "84",
 * add an activity row. Both always write an OrderLog in finally and rethrow the exception they
 * caught. preOrder and preCancel do the same against the pre-order tables but write no log.
 * queryOrder merges order and pre-order rows and recodes the pre-order status.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.WhiteBean;
import com.meltano.video.dto.QueryDataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.OrderLog;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.AreaDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.OrderLogDao;
import com.meltano.video.mapper.PreOrderDao;
import com.meltano.video.mapper.QueryOrderDao;
import com.meltano.video.mapper.QueryPreOrderDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.WhiteDao;
import com.meltano.video.util.VacUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TestOrderService {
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
	private VacControlService  vacControlService;

	/**
	 * Runs the common, sp and mobile checks first, so any of them can throw before orderInfo is
	 * changed here.
	 */
	public void orderCheck(OrderInfo orderInfo) throws BussinessException {
		// 校验公用
		comonService.checkOrder(orderInfo);
		cpSpService.checkSp(orderInfo);
		mobService.checkMob(orderInfo);

	
		// With no area row, province and area keep the values the caller set; a missing key
		// becomes "", not null.
		Map<String, String> map = areaDao.getArea(orderInfo.getUserid());
		if (map != null) {
			orderInfo.setProvince(map.get("province") == null ? "" : map
					.get("province"));
			orderInfo.setArea(map.get("area") == null ? "" : map.get("area"));
		}

		// getCpid() is dereferenced here, so cpid must be set. The rewritten cpid/spid pair is
		// what order and preOrder later see: canceltype 1 gives spid "6", any other canceltype
		// gives "84".
		if (orderInfo.getCpid().equals("twowei")) {
			if (orderInfo.getCanceltype() == 1) {
				orderInfo.setCpid("tencent");
				orderInfo.setSpid("6");
			} else {
				orderInfo.setCpid("tencent");
				orderInfo.setSpid("84");
			}
		}
		// 云南未开放
		if (orderInfo.getProvince() != null
				&& orderInfo.getProvince().equals("云南")) {
			// Tested after the area lookup, so it checks the province loaded from areaDao whenever
			// a row was found.
			throw new BussinessException("9069", "该省份暂未开放，请稍后再试");
		}
	}

	public void order(OrderInfo orderInfo) throws Exception {

		// Both start as success values and change only in the catch block; the finally block logs
		// whatever they hold.
		String resultcode = "0";
		String errorinfo = "";
		try {

			// 是否是续包
			List<OrderInfo> localOrderInfos = orderDao.getOrderByUserid(orderInfo.getUserid());
			CpSpBean cpspBean = cpSpDao.getCpSp(orderInfo.getCpid(),orderInfo.getSpid());
			OrderInfo oldorderInfo = null;
			// For each existing record with the same spid, status 0 throws 9060. A non-zero status
			// with a canceltime in the current month is treated as a same-month renewal. The month
			// test compares the first six characters, the yyyyMM part of the yyyyMMddHHmmss
			// format. If several records match, the last one wins.
			if (localOrderInfos!=null&&localOrderInfos.size()>0) {
				for(OrderInfo  localOrderInfo:localOrderInfos){
					if (localOrderInfo.getSpid().equals(orderInfo.getSpid()) 
							&& localOrderInfo.getStatus() == 0) {
						throw new BussinessException("9060", "用户已订购");
					}else if(localOrderInfo.getSpid().equals(orderInfo.getSpid()) 
							&& localOrderInfo.getStatus() != 0
							&& NumberUtils.toLong(localOrderInfo.getCanceltime()
									.substring(0, 6)) == NumberUtils
									.toLong(DateFormatUtils.format(new Date(),
											"yyyyMMddHHmmss").substring(0, 6))){//本月内退订
						oldorderInfo = localOrderInfo;
						// 判断上次退订通道是否lvac
						if (localOrderInfo.getCancelchannel() != null
								&& (localOrderInfo.getCancelchannel().equals(
										"lvac")|| localOrderInfo.getCancelchannel().equals("ecb") )) {
							// Status 2 is set on the loaded record only, not saved. It marks a
							// cancel made through the "lvac" or "ecb" channel, which makes the VAC
							// step below run again and selects activity type 0.
							oldorderInfo.setStatus(2);
						}
						// Skips the mutex check for this record.
						continue;
					}else if (localOrderInfo.getSpid().equals(orderInfo.getSpid()) 
							&&localOrderInfo.getStatus() == 1
							&& NumberUtils.toLong(DateFormatUtils.format(
									new Date(), "yyyyMMddHHmmss")) < NumberUtils
									.toLong(localOrderInfo.getCanceltime())) {
						// Reached when a cancelled record (status 1) from an earlier month has a
						// canceltime later than now, both read as yyyyMMddHHmmss numbers.
						throw new BussinessException("9065", "订购时间早于退订时间");
					}
					// 互斥
					String [] mutexs = (orderInfo.getMutex()==null?null:orderInfo.getMutex().trim().split(","));
					if (mutexs!=null&&mutexs.length>0&&Arrays.asList(mutexs).contains(localOrderInfo.getSpid())) {
						throw new BussinessException("9061", "用户已订购相同产品或者未失效");
					}
				}
			}

			// 黑名单

			WhiteBean whiteBean = whiteDao.getUser(orderInfo.getUserid(),
					orderInfo.getCpid());
			// A white-list record with type "1" blocks the user; with no record the user passes.
			if (whiteBean != null && whiteBean.getType().equals("1")) {
				throw new BussinessException("9065", "黑名单用户禁止订购");
			}

			// vac

			if (oldorderInfo == null
					|| (oldorderInfo != null&&oldorderInfo.getStatus()==2)) {
				// VAC runs only for a new order or a same-month renewal cancelled through
				// lvac/ecb. It also needs a white-list record with vac "1"; users with no record
				// skip VAC here.
				if (whiteBean != null && whiteBean.getVac().equals("1")) {
					
					ecbService.queryEcb(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid(), orderInfo.getProvince());
					vacControlService.checkOrdered(orderInfo);
					
					// The call order is ECB query, ordered check, VAC call, then saveVacOrder. The
					// result is stored before it is checked, so failed calls are recorded too. "0"
					// means success; any other value becomes the error code.
					String result = VacUtil.vac(orderInfo.getUserid(),
							cpspBean.getSpcode(), cpspBean.getVacproductid(),
							cpspBean.getType());
					
					vacControlService.saveVacOrder(orderInfo,result);

					if (!result.equals("0")) {
						throw new BussinessException(result, "订购失败，VAC错误");
					}
				}
			}

			// 入库

			orderInfo.setOrdertime(sysDao.getSysTime());
			orderInfo.setEffecttime(sysDao.getEfftTime());
			orderInfo.setOrderchannel(orderInfo.getChannel());
			orderDao.order(orderInfo);

			if (orderInfo.getCpid().equals("tencent")
					&& orderInfo.getSpid().equals("84")) {
				// Type 1 is a same-month renewal whose cancel was not through lvac/ecb. Type 0
				// covers new orders and renewals flagged with status 2.
				if(oldorderInfo != null && oldorderInfo.getStatus()!=2){
					activeDao.orderActivity(getActivityBean(orderInfo,1));		
				}else{
					activeDao.orderActivity(getActivityBean(orderInfo,0));		
				}
			}
		} catch (Exception e) {
			// Any non-business exception is logged as 8000 with a generic message. A
			// BussinessException keeps its code, and its message is cut to 200 characters. The
			// original exception is rethrown either way.
			resultcode = "8000";
			errorinfo = "系统忙,请稍后再试";
			if (e instanceof BussinessException) {
				BussinessException businessException = (BussinessException) e;
				resultcode = businessException.getCode();
				errorinfo = businessException.getMessage();

				if (errorinfo.length() > 200) {
					errorinfo = errorinfo.substring(0, 200);
				}
			}
		
			throw e;
		} finally {
			// 入日志
			saveLog(orderInfo, resultcode, errorinfo, "0");

		}

	}

	
	/**
	 * Type 0 sets type "0" and vipstatus "2". Any other value sets type "1" and leaves vipstatus
	 * unset. activeType is always "6".
	 */
	public ActivityBean getActivityBean(
			OrderInfo orderInfo,int type){
		
		ActivityBean bean = new ActivityBean();
		bean.setUserid(orderInfo.getUserid());
		bean.setCpid(orderInfo.getCpid());
		bean.setSpid(orderInfo.getSpid());
		bean.setProvince(orderInfo.getProvince());
		bean.setOrdertime(orderInfo.getOrdertime());
		bean.setArea(orderInfo.getArea());
		bean.setActiveType("6");
		bean.setOrderchannel(orderInfo.getOrderchannel());
		if(type==0){
			bean.setType("0");
			bean.setVipstatus("2");
		}else{
			bean.setType("1");
		}
		
		System.out.println(JSON.toJSONString(bean));
		return bean;
		
	}
	
	
		
	/**
	 * Copies only identity and cancel fields, so canceltime, endtime and cancelchannel must be set
	 * on orderInfo first, as cancel and preCancel do before calling it.
	 */
	public ActivityBean getCancelActivityBean(
			OrderInfo orderInfo){
		
		ActivityBean bean = new ActivityBean();
		bean.setUserid(orderInfo.getUserid());
		bean.setCpid(orderInfo.getCpid());
		bean.setSpid(orderInfo.getSpid());
		bean.setActiveType("6");
		bean.setCancelchannel(orderInfo.getCancelchannel());
		bean.setCanceltime(orderInfo.getCanceltime());
		bean.setEndtime(orderInfo.getEndtime());
		return bean;
		
	}
	
	// 预定
	public void preOrder(OrderInfo orderInfo) throws Exception {
		// 是否是续包
		OrderInfo localOrderInfo = preOrderDao.getOrder(orderInfo.getUserid(),
				orderInfo.getCpid(), orderInfo.getSpid());
		OrderInfo oldorderInfo = null;
		// Only one pre-order record is read, by user, cpid and spid. Status 0 throws 9062, and a
		// same-month cancel is flagged as in order. There is no future-canceltime check and no
		// mutex check here.
		if (localOrderInfo!=null) {
			if (localOrderInfo.getSpid().equals(orderInfo.getSpid()) && localOrderInfo.getStatus() == 0) {
				throw new BussinessException("9062", "用户已预订购");
			}else if(localOrderInfo.getSpid().equals(orderInfo.getSpid()) 
					&& localOrderInfo.getStatus() != 0
					&& NumberUtils.toLong(localOrderInfo.getCanceltime()
							.substring(0, 6)) == NumberUtils
							.toLong(DateFormatUtils.format(new Date(),
									"yyyyMMddHHmmss").substring(0, 6))){
					oldorderInfo=localOrderInfo;
					if (localOrderInfo.getCancelchannel() != null
							&& (localOrderInfo.getCancelchannel().equals(
									"lvac") || localOrderInfo.getCancelchannel().equals("ecb") )) {
						oldorderInfo.setStatus(2);
					}
			}

		}

		// 黑名单
		WhiteBean whiteBean = whiteDao.getUser(orderInfo.getUserid(),
				orderInfo.getCpid());
		if (whiteBean != null && whiteBean.getType().equals("1")) {
			throw new BussinessException("9065", "黑名单用户禁止订购");
		}

		// 入库
		orderInfo.setOrdertime(sysDao.getSysTime());
		orderInfo.setEffecttime(sysDao.getEfftTime());
		orderInfo.setOrderchannel(orderInfo.getChannel());
		CpSpBean cpspBean = cpSpDao.getCpSp(orderInfo.getCpid(),orderInfo.getSpid());
		// ordertype 5 is stored as 1 and may trigger VAC. Any other value is stored as 0, which
		// skips both VAC and the activity row.
		if (orderInfo.getOrdertype() == 5) {
			orderInfo.setOrdertype(1);
			if ((oldorderInfo == null
					|| (oldorderInfo != null&&oldorderInfo.getStatus()==2))) {
				if (whiteBean != null
						&& whiteBean.getVac().equals(
								"1")) {
					
					ecbService.queryEcb(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid(), orderInfo.getProvince());
					
					vacControlService.checkOrdered(orderInfo);
					String result = VacUtil.vac(orderInfo.getUserid(),
							cpspBean.getSpcode(), cpspBean.getVacproductid(),
							cpspBean.getType());
					
					vacControlService.saveVacOrder(orderInfo,result);
					
					if (!result.equals("0")) {
						throw new BussinessException(result, "订购失败，VAC错误");
					}
				}
			}
		} else {
			orderInfo.setOrdertype(0);
		}

		// The record is saved with the rewritten ordertype, which the activity check below depends
		// on.
		preOrderDao.order(orderInfo);
		// 入活动表
		if(orderInfo.getOrdertype()==1 && orderInfo.getCpid().equals("tencent") && orderInfo.getSpid().equals("84")){
			   if(oldorderInfo != null && oldorderInfo.getStatus()!=2){
				   activeDao.orderActivity(getActivityBean(orderInfo,1));		
			   }else{
				   activeDao.orderActivity(getActivityBean(orderInfo,0));		
			   }
		}
	}

	// 退订
	public void cancel(OrderInfo orderInfo) throws Exception {
		// Prints the request as JSON to standard output.
		System.out.println(JSON.toJSONString(orderInfo));
		String resultcode = "0";
		String errorinfo = "";
		try {
			// Status 1 means already cancelled; any other non-zero status still passes to
			// cancellation.
			OrderInfo localOrderInfo = orderDao.getOrder(orderInfo);
			if (localOrderInfo==null) {
				throw new BussinessException("9063", "用户没有订购");
			}else if ( localOrderInfo.getStatus()==1) {
				throw new BussinessException("9064", "用户已退订");
			}

			// 黑名单
			WhiteBean whiteBean = whiteDao.getUser(orderInfo.getUserid(),
					orderInfo.getCpid());
			if (whiteBean != null && whiteBean.getType().equals("1")) {
				throw new BussinessException("9065", "黑名单用户禁止操作");
			}
			// vac
			if (orderInfo.getCanceltype() == 1) {
				if (whiteBean == null || whiteBean.getVac().equals("1")) {
					CpSpBean cpspBean = cpSpDao.getCpSp(orderInfo.getCpid(),orderInfo.getSpid());
					String result = VacUtil.vac(orderInfo.getUserid(),
							cpspBean.getSpcode(), cpspBean.getVacproductid(),
							"2");
					if (!result.equals("0")) {
						throw new BussinessException(result, "退订失败，VAC错误");
					}
				}
			}
			orderInfo.setCanceltime(sysDao.getSysTime());
			// endtime comes from sysDao.getLastDay, and the channel used for the request becomes
			// the cancel channel.
			orderInfo.setEndtime(sysDao.getLastDay());
			orderInfo.setCancelchannel(orderInfo.getChannel());
			orderDao.cancel(orderInfo);

			// 入活动表
			if (orderInfo.getCpid().equals("tencent")
					&& orderInfo.getSpid().equals("84")) {
				activeDao.cancelActivity(getCancelActivityBean(orderInfo));	
			}
		} catch (Exception e) {
			// Same error mapping as order, logged with type "1".
			resultcode = "8000";
			errorinfo = "系统忙,请稍后再试";
			if (e instanceof BussinessException) {
				BussinessException businessException = (BussinessException) e;
				resultcode = businessException.getCode();
				errorinfo = businessException.getMessage();
				if (errorinfo.length() > 200) {
					errorinfo = errorinfo.substring(0, 200);
				}
			}
			throw e;
		} finally {
			saveLog(orderInfo, resultcode, errorinfo, "1");
		}
	}

	// 预退订
	public void preCancel(OrderInfo orderInfo) throws BussinessException {
		System.out.println("==================>"+JSON.toJSONString(orderInfo));
		OrderInfo localOrderInfo = preOrderDao.getOrder(orderInfo.getUserid(),
				orderInfo.getCpid(), orderInfo.getSpid());
		// A missing record throws 9067 and status 1 throws 9068. An ordertime later than now, both
		// read as yyyyMMddHHmmss numbers, throws 9066. An unparsable ordertime reads as 0 and so
		// passes.
		if (localOrderInfo == null) {
			throw new BussinessException("9067", "用户没有订购");
		} else if (localOrderInfo.getStatus() == 1) {
			throw new BussinessException("9068", "已取消预订购");
		}else if (NumberUtils.toLong(localOrderInfo.getOrdertime())>NumberUtils
				.toLong(DateFormatUtils.format(new Date(),
						"yyyyMMddHHmmss"))) {
			throw new BussinessException("9066", "退订时间早于顶偶时间");
		}

		// 退订
		orderInfo.setCanceltime(sysDao.getSysTime());
		orderInfo.setEndtime(sysDao.getLastDay());
		orderInfo.setCancelchannel(orderInfo.getChannel());
		preOrderDao.cancel(orderInfo);
		// Only canceltype 5 on cpid "tencent" with spid "84" adds a cancel activity row.
		if(orderInfo.getCanceltype()==5 && orderInfo.getCpid().equals("tencent")
				&& orderInfo.getSpid().equals("84")){
			activeDao.cancelActivity(getCancelActivityBean(orderInfo));	
		}
		
	}

	/**
	 * Order rows come first, unchanged, followed by pre-order rows. The result is an empty list,
	 * never null, when neither DAO returns rows.
	 */
	public List<QueryDataOutPipe> queryOrder(OrderInfo orderInfo) {
		List<QueryDataOutPipe> list = new ArrayList<QueryDataOutPipe>();
		List<QueryDataOutPipe> listQueryDataOutPipe = queryOrderDao
				.getOrder(orderInfo);
		if (listQueryDataOutPipe!=null&&listQueryDataOutPipe.size()>0) {
			for (QueryDataOutPipe queryDataOutPipe : listQueryDataOutPipe) {
				list.add(queryDataOutPipe);
			}
		} 

		List<QueryDataOutPipe> prelistQueryDataOutPipe = queryPreOrderDao
				.getOrder(orderInfo);
		if (prelistQueryDataOutPipe!=null&&prelistQueryDataOutPipe.size()>0) {
			for (QueryDataOutPipe queryDataOutPipe : prelistQueryDataOutPipe) {
				// Pre-order status "0" becomes "2" and anything else becomes "3", so callers can
				// tell pre-orders apart from order rows.
				if(queryDataOutPipe.getOrderstatus().equals("0")){
					queryDataOutPipe.setOrderstatus("2");
				}else{
					queryDataOutPipe.setOrderstatus("3");
				}
				list.add(queryDataOutPipe);
			}
		} 

		return list;
	}


	/**
	 * type "0" logs an order with status 0, the order channel and orderstatus 2. Any other type
	 * logs a cancel with status 1, the cancel channel and orderstatus 4.
	 */
	public void saveLog(OrderInfo orderInfo, String resultCode,
			String errorInfo, String type) {
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype("");
		if (type.equals("0")) {
			orderLog.setStatus(0);
			orderLog.setChannel(orderInfo.getOrderchannel());
			orderLog.setOrderstatus(2);
		} else {
			orderLog.setStatus(1);
			orderLog.setChannel( orderInfo.getCancelchannel());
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
		if(StringUtils.isNotEmpty(orderInfo.getTimes())){
			// times is read as epoch milliseconds, so the logged value is the elapsed time since
			// then. An unparsable value reads as 0, which logs the current time in milliseconds.
			orderLog.setTimes(System.currentTimeMillis()-NumberUtils.toLong(orderInfo.getTimes())+"");
		}
		System.out.println("orderLog="+JSON.toJSONString(orderLog));
		// Also prints the log as JSON to standard output before inserting it.
		orderLogDao.insertLog(orderLog);

	}

}

/*
 * Grants a fixed 31-day membership through a remote HTTP sign-up call and records each attempt.
 * giveVip reuses a stored order id for the same user and activity when one exists, so a failed
 * grant is retried under the same order, and otherwise creates a new one. It signs and sends the
 * request, turns the remote retcode into a result code, and passes that code to
 * ComplementSendService and VipControlService. A finally block then stores the VipLog through
 * saveLog.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.util.MD5;
import com.meltano.video.util.TimeUtil;
import com.meltano.video.util.URLUtil;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 特殊会员赠送服务
 *
 */
@Service
public class Fushion12VipService {
	@Value("${partner.funshion.url:http://pvip.funshion.com/v1/vip/renewsign/unicomflowfree}")
	private String URL;
	/**
	 * Used only inside the MD5 input, as a trailing key=, and never sent as a parameter.
	 */
	private final static String SECRET_KEY = "YOUR_SECRET_KEY";
	/*特殊服务码，写死*/
	private final static String SERVICE_ID = "963"; 

	private final static Logger log = LoggerFactory.getLogger("viplog");
	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;

	@Autowired
	VipControlService vipControlService;
	
	@Autowired
	ComplementSendService  complementSendService;
	
	/**
	 *  赠送会员服务
	 * 
	 * @param activityInfo
	 * @throws BussinessException 
	 */
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		// This runs before the try, so a refusal throws without reaching the finally block and
		// leaves no log row.
		vipControlService.canGiveVip(activityInfo);

		// 处理9070重试
		VipLog vipLog = new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setType(activityInfo.getType());
		vipLog.setUserval(activityInfo.getUserval());
		// 判断是否失败重试订单
		boolean flagCorp = false;
		String toCorpOrderid = null;
		// When vippool is blank, the lookup uses only user and activity type. A non-empty result
		// marks this call as a retry.
		if (activityInfo.getVippool() == null
				|| "".equals(activityInfo.getVippool().trim())) {
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(),
					activityInfo.getActivetype());
		} else {
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(),
					activityInfo.getActivetype(), activityInfo.getVippool());
		}
		if (toCorpOrderid != null && !"".equals(toCorpOrderid)) {
			flagCorp = true;
		}
		try {
			Map<String, String> param = new TreeMap<>();
			String service_id=SERVICE_ID;
			String cp_order=null;
			vipLog.setVipdays("31");
			if (flagCorp) {
				cp_order = toCorpOrderid;
			} else {
				cp_order = "fx" + sysDao.getId();
			}
			// 业务开始时间
			String begintime = sysDao.getSysTime();
			String endtime = sysDao.getLastDay();
			vipLog.setOrderid(cp_order);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			String	cl	=	"web";
			String	action	=	"sign";
			String	ctime	=	TimeUtil.timeStamp();
			String	mobile	=	activityInfo.getUserval();
			// The six parameters are signed in alphabetical order and must match the values placed
			// in param.
			String	sign	=	MD5.MD5Encode("action="+action+"&cl="+cl+"&cp_order="+cp_order+"&ctime="+ctime+"&mobile="+mobile+"&service_id="+service_id+"&key="+SECRET_KEY);
			//封装参数
			param.put("cl", cl);
			param.put("ctime", ctime);
			param.put("action", action);
			param.put("mobile", mobile);
			param.put("cp_order", cp_order);
			param.put("service_id", service_id);
			param.put("sign", sign);
			log.debug("============签名后url============");
			String url = URLUtil.mapToUrl(URL, param);
			log.debug(url);
			String result = null;
			// 调用接口
			try {
				vipLog.setOutput(JSON.toJSONString(param));
				// A timeout or transport failure is recorded as 9070, the code that the retry
				// cleanup below looks for.
				result = URLUtil.get(url);
				log.debug(result);
				vipLog.setReturnput(result);
			} catch (Exception e) {
				vipLog.setErrorinfo("赠送会员超时或异常");
				vipLog.setResultcode("9070");
				throw new BussinessException("9070","赠送会员超时或异常");
			}
			JSONObject obj = JSON.parseObject(result);
			String code = obj.getString("retcode");
			String msg = obj.getString("retmsg");
			boolean flagvip = false;
			if ("200".equals(code)) {
				flagvip = true;
			}
			try {
				// When a retried order succeeds and that order has earlier 9070 rows, those rows
				// are marked failed with "1". Errors in this cleanup are only printed, so they
				// never change the grant's outcome.
				if (flagCorp) {// 重试
					if (flagvip) {// 成功
						// 判断之前是9070的表明是重试入账一次
						if (vipDao.getCount9070(activityInfo.getUserid(),
								toCorpOrderid) > 0) {
							// 更新其他日志的为失败
							vipDao.updateOrderIdAll(activityInfo.getUserid(),
									toCorpOrderid, "1", "订单重试表明：此订单失败");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null retmsg becomes "" when saveLog runs.
			vipLog.setResultcode(flagvip ? "0" : code);
			vipLog.setErrorinfo(msg);
			//更新业务台帐标识
			complementSendService.updateJoinAccount(activityInfo,vipLog.getResultcode(),msg,cp_order);
			vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());
			if (!flagvip) {
				// The ledger and grant record are already updated before 9071 is thrown.
				throw new BussinessException("9071","赠送会员失败("+msg+")");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Business codes pass through unchanged, and any other failure, such as a reply that
			// is not JSON, becomes 8000.
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			}else{
				throw new BussinessException("8000",e.getMessage());
			}
		} finally {
			log.info(JSON.toJSONString(vipLog));
			//插入日志
			saveLog(vipLog);
		}
	}

	/**
	 * 保存结果
	 * 
	 * @param vipLog
	 */
	public void saveLog(VipLog vipLog) {
		if (vipLog.getResultcode() == null)
			vipLog.setResultcode("");
		if (vipLog.getErrorinfo() == null)
			vipLog.setErrorinfo("");
		vipDao.insert(vipLog);
	}

}

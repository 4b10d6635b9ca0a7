/*
 * Grants a 31-day VIP package to a user through an external HTTP billing endpoint and records each
 * attempt as a VipLog row. giveVip first lets VipControlService check eligibility. It then reuses
 * an order id already stored for the user and activity, narrowed by vip pool when one is set, or
 * takes a fresh id from SysDao. It signs the request with MD5, calls the endpoint and treats
 * errorCode "0" as success. The outcome goes to ComplementSendService and VipControlService, and
 * the log is saved in a finally block, so failures inside the try block are recorded too.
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PptvGiveVipService {
	private static final String CHANNEL="unicom_broadband";
	private static final String  SECRET_KEY="YOUR_SECRET_KEY";
	private static final String  PACKAGE_31="pp31d";
	@Value("${partner.pptv.url:http://billing.api.pptv.com/cusp/vipadd/corpadd}")
	private String BASE_URL;
	private static final Logger log= LoggerFactory.getLogger("viplog");
	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;
	@Autowired
	VipControlService vipControlService;
	@Autowired
	ComplementSendService complementSendService;
	public void giveVip(VipInfo activityInfo) throws BussinessException{
		// This runs before the log object exists, so a rejection here leaves no VipLog row.
		vipControlService.canGiveVip(activityInfo);
		VipLog vipLog=new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setUserval(activityInfo.getUserval());
		vipLog.setVipdays("31");
		boolean flagCorp=false;
		String toCorpOrderid = null;
		// A null, empty or whitespace-only vippool falls back to the lookup by user and activity
		// alone.
		if(activityInfo.getVippool()!=null&&!"".equals(activityInfo.getVippool().trim())){
			//按会员池查找可复用的订单号
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(),activityInfo.getActivetype(),activityInfo.getVippool());
		}else{
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(),activityInfo.getActivetype());
		}

		// A non-empty stored order id marks this call as a retry of that order, so the same
		// outorderid is sent again instead of a new one.
		if(toCorpOrderid!=null&&!"".equals(toCorpOrderid)){
			flagCorp=true;	
		}
		try {
			Map<String, String> param=new HashMap<>();
			String packageid=PACKAGE_31;
			vipLog.setVipdays("31");
			String order_id=null;
			if(flagCorp){
				order_id=toCorpOrderid;
			}else{
				order_id=sysDao.getId();
			}
			String begintime=sysDao.getSysTime();
			String endtime=sysDao.getLastDay();
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			String phone=activityInfo.getUserval();
			String orderTime=TimeUtil.dateFormat(new Date(), "yyyyMMddHHmmss");
			String channel=CHANNEL;
			String format="json";
			String secret_key=SECRET_KEY;
			// The signature is the MD5 of phone, channel, order id and key joined by "&" in that
			// order; changing the order or separator changes the signature.
			String sign=MD5.MD5Encode(phone+"&"+channel+"&"+order_id+"&"+secret_key);
			param.put("phone", phone);
			param.put("channel", channel);
			param.put("status", "1");
			param.put("packageid", packageid);
			param.put("outorderid", order_id);
			param.put("format",format);
			param.put("orderTime", orderTime);
			param.put("sign", sign);
			String url=URLUtil.mapToUrl(BASE_URL, param);
			String result=null;
			try{
				// The request parameters are logged before the call, so they are kept even when
				// the call fails.
				vipLog.setOutput(JSON.toJSONString(param));
				result=URLUtil.get(url);
				vipLog.setReturnput(result);
			}catch(Exception e){
				// Any transport error becomes 9070; the outer catch then marks the log failed and
				// rethrows this exception unchanged.
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或异常");
				throw new BussinessException("9070","赠送会员超时或异常");
			}
			JSONObject obj=JSON.parseObject(result);
			String msg=obj.getString("message");
			String code=obj.getString("errorCode");
			boolean flagvip=false;
			// Only errorCode "0" counts as success; the message and code are kept for the log
			// either way.
			if("0".equals(code)){
				flagvip=true;
			}
			try {
				// Only a successful retry whose order has 9070 records triggers updateOrderIdAll
				// for that order. Errors here are only printed, so they never stop the grant from
				// being reported.
				if(flagCorp&&flagvip&&vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid)>0){
					vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			vipLog.setResultcode(flagvip?"0":code);
			vipLog.setErrorinfo(msg);
			// Both downstream updates run before the failure exception, so a failed grant is still
			// reported with the partner's code and message.
			complementSendService.updateJoinAccount(activityInfo,vipLog.getResultcode(),msg,order_id);
			vipControlService.saveVipGive(activityInfo,vipLog.getResultcode());
			if(!flagvip){
				throw new BussinessException("9071","赠送会员失败("+obj.getString("message")+")");
			}
		} catch (Exception e) {
			// A BussinessException passes through with its own code; any other exception, such as
			// a failed DAO call, becomes 8000 with its message.
			vipLog.fail(e);
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			}
			throw new BussinessException("8000",e.getMessage());
		}finally{
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}
	
	/**
	 * A null returnput or errorinfo becomes "" and a null resultcode becomes "-0" before the
	 * insert, for example when the call never returned a body.
	 */
	public void saveLog(VipLog vipLog){
		if(vipLog.getReturnput()==null){
			vipLog.setReturnput("");
		}
		if(vipLog.getResultcode()==null){
			vipLog.setResultcode("-0");
		}
		if(vipLog.getErrorinfo()==null){
			vipLog.setErrorinfo("");
		}
		vipDao.insert(vipLog);
	}
}

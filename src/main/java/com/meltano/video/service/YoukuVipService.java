/*
 * Grants a VIP membership to a user through a partner HTTP order API and records each attempt.
 * giveVip first checks eligibility through VipControlService. It then picks an order id: an
 * earlier one for the same user and activity when VipDao finds one, otherwise a new id from
 * SysDao. It builds a sorted parameter map, signs it with HMAC-MD5 and sends a GET, resending once
 * when the reply is unusable. The outcome goes to ComplementSendService and VipControlService, and
 * every run that enters the try block writes its VipLog through saveLog in the finally block.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.pojo.YoukuResponse;
import com.meltano.video.util.HMAC;
import com.meltano.video.util.TimeUtil;
import com.meltano.video.util.URLUtil;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class YoukuVipService {
	
	/**
	 * Activity id sent for both accepted spid values; any other spid is rejected with code 9088.
	 */
	private static final String ACTIVITY_ID_31 = "20190524709417";
	/**
	 * Key for the HMAC-MD5 signature computed over the sorted query string.
	 */
	private static final String AppSecret = "YOUR_APP_SECRET";

	/**
	 * Can be overridden by the partner.youku.url property; the default applies only when it is
	 * unset.
	 */
	@Value("${partner.youku.url:https://vapi.youku.com/operation/business/create_business_order}")
	private String ORDER_URL;
	private static final Logger log = LoggerFactory.getLogger("viplog");

	@Autowired
	private SysDao sysDao;
	
	@Autowired
	private VipDao vipDao;
	
	@Autowired
	VipControlService vipControlService;
	
	@Autowired
	ComplementSendService complementSendService;
    
	/**
	 * Throws 9088 for an unsupported spid, 9070 when neither attempt gives a usable reply, 9071
	 * when the reply is not a success, and 8000 wrapping any other exception.
	 */
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		//判断当前用户是否还可以赠送
		vipControlService.canGiveVip(activityInfo);
		YoukuResponse obj=null;
		VipLog vipLog=new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setType(activityInfo.getType());
		vipLog.setUserval(activityInfo.getUserval()); 
		boolean flagCorp = false;
		String toCorpOrderid = null;  
		// A non-blank vippool narrows the lookup of an earlier order; a found id is reused as
		// out_order_no, so the partner sees a retry of the same order.
		if(activityInfo.getVippool()!=null  && !"".equals(activityInfo.getVippool().trim())){
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(), activityInfo.getVippool());
		}else{
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
		}
		if(toCorpOrderid != null && !"".equals(toCorpOrderid)){
			flagCorp = true;
		}
		
		
		String result=null;
		boolean flag9070 = false;
		
		// TreeMap keeps the keys sorted, so the signed query string has a fixed alphabetical
		// order; sign is added only after signing, so it is not part of its own input.
		Map<String, String> param =new TreeMap<String, String>();
		try {
			String order_id = null;
			
			if(flagCorp){
				order_id = toCorpOrderid;
			}else{
				order_id = sysDao.getId();
			}
			
			String begintime=sysDao.getSysTime();
			String endtime=sysDao.getLastDay();
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			String user = activityInfo.getUserval();
			String timestamp = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
			String type = "2";
			// Only usertype "5" changes type, to "3"; every other value keeps "2". A null usertype
			// makes the switch throw, which surfaces as 8000.
			switch(activityInfo.getUsertype()){
			case "4"://手机
				type = "2";
				break;
			case "5"://宽带
				type = "3";
				break;
			}
			
			String activity_id= "";
			
			
			if("1167".equals(activityInfo.getSpid()) || "21156".equals(activityInfo.getSpid())){
				activity_id = ACTIVITY_ID_31;
			}else{
				throw new BussinessException("9088", "该产品不能领取会员");
			}
			vipLog.setVipdays("31");
			param.put("activity_id", activity_id);
			param.put("out_order_no", order_id);
			param.put("timestamp", timestamp);
			param.put("type", type);
			param.put("mobile", user);
			String urlParam = URLUtil.mapToUrl(param);
			log.debug("============签名前查询字符串============");
			log.debug(urlParam);
			String sign = HMAC.hmacDigest(urlParam,AppSecret,"HmacMD5");
			// The signed query string is built first, so the sign is never included in its own
			// input.
			param.put("sign", sign);
			log.debug("============签名后url============");
			String url = URLUtil.mapToUrl(ORDER_URL, param);
			log.debug(url);
			try {
				vipLog.setOutput(JSON.toJSONString(param));
				result = URLUtil.get(url);
				vipLog.setReturnput(result);
				log.debug(result);
				obj = JSON.parseObject(result, YoukuResponse.class);
			} catch (Exception e) {
				// Exception text is recorded only if no reply was stored, and it is cut to 240
				// characters: a 300-character message keeps its first 240.
				if(vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())){
					String errorInfotmp = e.getClass().getName()+": "+String.valueOf(e.getMessage());
					if(errorInfotmp.length() > 240){
						vipLog.setReturnput(errorInfotmp.substring(0, 240));
					}else{
						vipLog.setReturnput(errorInfotmp);
					}
				}
				flag9070 = true;
			}
			// A reply is usable only if it parses and has youku_public_response with a non-null
			// error. Otherwise the first failure is logged as 9070, and the same URL, with the
			// same timestamp and sign, is sent once more.
			if(flag9070 || result == null || obj==null  || obj.getYouku_public_response()==null
					|| obj.getYouku_public_response().getError()==null){
				result=null;
				flag9070 = false;
				obj = null;
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或者异常");
				log.info(JSON.toJSONString(vipLog));
				// Clears the fields so the second attempt's record is not mixed with the first
				// one's.
				vipLog.setReturnput("");
				vipLog.setResultcode("");
				vipLog.setErrorinfo("");
				try {
					result = URLUtil.get(url);
					vipLog.setReturnput(result);
					obj = JSON.parseObject(result, YoukuResponse.class);
				} catch (Exception e) {
					if(vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())){
						String errorInfotmp = e.getClass().getName()+": "+String.valueOf(e.getMessage());
						if(errorInfotmp.length() > 240){
							vipLog.setReturnput(errorInfotmp.substring(0, 240));
						}else{
							vipLog.setReturnput(errorInfotmp);
						}
					}
					flag9070 = true;
				}
			}
			// A second unusable reply is final.
			if(flag9070 || result == null  || obj==null  || obj.getYouku_public_response()==null
					|| obj.getYouku_public_response().getError()==null){
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或者异常");
				throw new BussinessException("9070", "赠送会员超时或者异常");
			}
			YoukuResponse.Response response = obj.getYouku_public_response();
			boolean orderState = (response.getResult()!=null ) &&  response.getResult().isOrder_state();
			String msg = response.getMsg();
			String code = response.getError();
			// Rewriting "0" to "-0" means a result code of "0" in the log only ever marks success.
			if("0".equals(code)) code = "-0"; 
			// Success needs error "1" and order_state true. Error "1" with a null result fails and
			// is recorded as code "1".
			boolean flagvip = ( "1".equals(code) && orderState );
			try {
				//重试订单赠送成功后，将该订单的其余记录标记为失败
				if(flagCorp && flagvip && vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid) > 0){
					vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			vipLog.setResultcode(flagvip?"0":code);
			vipLog.setErrorinfo(msg);
			// Both calls run before the 9071 throw, so failures are recorded too.
			complementSendService.updateJoinAccount(activityInfo, vipLog.getResultcode(), msg, order_id);
			vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());
			if (!flagvip) {
				throw new BussinessException("9071", "赠送会员失败("+msg+")");
			} 
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			} 
			// Wraps non-business exceptions such as DAO errors as 8000, keeping their message.
			throw new BussinessException("8000",e.getMessage());
		}finally{
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}

	/**
	 * Replaces null fields with defaults before insert: returnput "", resultcode "-0" and
	 * errorinfo "".
	 */
	public void saveLog(VipLog vipLog) {
		if (vipLog.getReturnput()==null) {
			vipLog.setReturnput("");
		}
		if (vipLog.getResultcode()==null) {
			vipLog.setResultcode("-0");
		}
		if (vipLog.getErrorinfo()==null) {
			vipLog.setErrorinfo("");
		}
		vipDao.insert(vipLog);
	}

}

/*
 * Grants a membership to one user through a remote HTTP endpoint and records every attempt. The
 * eligibility check runs first. Then an order id is chosen: the order id already stored for this
 * user and activity is reused, or a new one is drawn from sysDao. A signed request map is built
 * and posted up to five times until the reply parses and carries ret_code. The reply code then
 * decides success, the join and grant records are updated, and the finally block writes one VipLog
 * row for the call.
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
import com.meltano.video.util.URLUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 赠送会员方法
 */
@Component
public class GiveVipService {

    /**
     * Endpoint that every attempt posts to. The default applies only when the property is not set.
     */
    @Value("${partner.tencent.url:https://vip.video.qq.com/fcgi-bin/comm_cgi?name=hlwmp_access_layer&cmd=1&otype=xjson}")
    private String VIPURL;

    /**
     * Sent as channel_id and also used as the first part of the signature string.
     */
    private static final int CHANNEL_ID=30049;

    private static final int OPER_TYPE=1;
    private static final String CHANNEL_SECRET="YOUR_CHANNEL_SECRET";

    /**
     * Named logger "viplog", not this class. Each failed attempt and the final state go here as
     * JSON.
     */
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
     * 赠送会员方法
     */
    public void give(VipInfo activityInfo) throws BussinessException{
    	// Runs before the try block, so if it throws, no order id is taken and no log row is
    	// saved.
    	vipControlService.canGiveVip(activityInfo);
    	VipLog vipLog=new VipLog();
    	vipLog.setResultcode("0");
    	vipLog.setErrorinfo("");
    	vipLog.setActivityType(activityInfo.getActivetype());
    	vipLog.setUserid(activityInfo.getUserid());
    	vipLog.setType(activityInfo.getType());
    	boolean flagCorp = false;//此为是否是重新通知。
		String toCorpOrderid = null;
		//查询网站用户id ,活动类型 是否存在crop9070单子；若存在，沿用。
		if(activityInfo.getVippool()!=null&&!"".equals(activityInfo.getVippool().trim())){
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(), activityInfo.getVippool());
		}else{
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
		}
		// A found order id sets flagCorp, so the same order id is resent to the remote side.
		if (toCorpOrderid != null && !"".equals(toCorpOrderid)) { 
			flagCorp = true;
		}
    	try{
    	Map<String,Object> map=new HashMap<String,Object>();
    	map.put("channel_id", CHANNEL_ID);
    	String order_id=null;
    	if(flagCorp){
    		order_id = toCorpOrderid;
    	}else{
    		// Only when no earlier order exists is a new id drawn.
    		order_id=sysDao.getId();
    	}
    	map.put("order_id", order_id);
    	vipLog.setOrderid(order_id);
    	String remark=activityInfo.getUserid();
    	// For example, usertype "3" sends user_type 4 with an appid. An unknown value throws 9072
    	// inside the try, so the finally block still logs and saves the row.
    	switch (activityInfo.getUsertype()) {
		case "1"://qq
			map.put("user_type", 1);
			map.put("appid", "");
			break;
		case "2"://微博
			map.put("user_type", 5);
			map.put("appid", "");
			break;
		case "3"://微信
			map.put("user_type", 4);
			map.put("appid", "YOUR_WECHAT_APPID");
			break;
		case "6"://支付宝
			map.put("user_type", 3);
			map.put("appid", "YOUR_APPID");
			break;
		case "4"://会员产品
			map.put("user_type", 6);
			map.put("appid", "");
			remark="会员产品";
			break;
		default:
			remark="";
			throw new BussinessException("9072", "赠送会员失败usertype错误");
		}
    	vipLog.setRemark(remark);
    	vipLog.setUsertype(activityInfo.getUsertype());
    	map.put("user_id", activityInfo.getUserval());
    	vipLog.setUserval(activityInfo.getUserval());
    	map.put("oper_type", OPER_TYPE);
    	String days=sysDao.getSurplusDays();
    	map.put("days", "vip_31");
    	vipLog.setVipdays(days);
    	String begintime=sysDao.getSysTime();
    	vipLog.setBegintime(begintime);
    	String endtime=sysDao.getLastDay();
    	vipLog.setEndtime(endtime);
    	// Seconds since the epoch, truncated to int. The same value feeds the signature below.
    	int timestamp=(int)(System.currentTimeMillis()/1000);
    	map.put("timestamp", timestamp);
    	//生成签名
    	String signature=MD5.MD5Encode(CHANNEL_ID+CHANNEL_SECRET+order_id+activityInfo.getUserval()+timestamp);
    	map.put("signature", signature);
    	map.put("times", 1);
    	map.put("remark", remark);
    	map.put("callback", "");
    	map.put("extend", "{\"subchannel\":\"A"+activityInfo.getActivetype()+"\"}");
    	//调取接口进行会员赠送
    	String result=null;
    	JSONObject obj=null;
    	boolean flag9070=false;
    	//最多尝试5次请求接口
		try{
			// The request body is recorded before posting, so it is logged even if the post
			// throws.
			vipLog.setOutput(JSON.toJSONString(map));
			result=URLUtil.post(VIPURL, JSON.toJSONString(map), 2000);
			vipLog.setReturnput(result);
			obj= JSON.parseObject(result);
		}catch (Exception e) {
			// Exception text is stored only when no response body was captured. It is capped at
			// 240 characters: a 300-character message keeps its first 240.
			if(vipLog.getReturnput()==null ||  "".equals(vipLog.getReturnput().trim())){
				String errorInfotmp = e.getClass().getName()+": "+ e.getMessage();
				if(errorInfotmp.length()>240){
					vipLog.setReturnput(errorInfotmp.substring(0,240));
				}else{
					vipLog.setReturnput(errorInfotmp);
				}
			}
			flag9070 = true;
		} 
		// Retries when the post threw, returned null, failed to parse, or lacked ret_code. The
		// failed attempt is logged as 9070, then returnput, resultcode and errorinfo are cleared
		// so the next attempt's record starts empty. The same map is resent, with an unchanged
		// order id, timestamp and signature.
		if (flag9070 || result==null || obj==null || obj.get("ret_code")==null) {
			result = null;flag9070 = false;obj=null;
			//2
			vipLog.setResultcode("9070");
			vipLog.setErrorinfo("赠送会员超时或者异常");
			log.info(JSON.toJSONString(vipLog));
			vipLog.setReturnput("");vipLog.setResultcode("");vipLog.setErrorinfo("");
			try{
				result=URLUtil.post(VIPURL, JSON.toJSONString(map), 2000);
				vipLog.setReturnput(result);
				obj= JSON.parseObject(result);
			}catch (Exception e) {
				if(vipLog.getReturnput()==null ||  "".equals(vipLog.getReturnput().trim())){
					String errorInfotmp = e.getClass().getName()+": "+ e.getMessage();
					if(errorInfotmp.length()>240){
						vipLog.setReturnput(errorInfotmp.substring(0,240));
					}else{
						vipLog.setReturnput(errorInfotmp);
					}
				}
				flag9070 = true;
			}
		}
		if (flag9070 || result==null || obj==null || obj.get("ret_code")==null) {
			result = null;flag9070 = false;obj=null;
			//3
			vipLog.setResultcode("9070");
			vipLog.setErrorinfo("赠送会员超时或者异常");
			log.info(JSON.toJSONString(vipLog));
			vipLog.setReturnput("");vipLog.setResultcode("");vipLog.setErrorinfo("");
			try{
				result=URLUtil.post(VIPURL, JSON.toJSONString(map), 2000);
				vipLog.setReturnput(result);
				obj= JSON.parseObject(result);
			}catch (Exception e) {
				if(vipLog.getReturnput()==null ||  "".equals(vipLog.getReturnput().trim())){
					String errorInfotmp = e.getClass().getName()+": "+ e.getMessage();
					if(errorInfotmp.length()>240){
						vipLog.setReturnput(errorInfotmp.substring(0,240));
					}else{
						vipLog.setReturnput(errorInfotmp);
					}
				}
				flag9070 = true;
			}
		}
		if (flag9070 || result==null || obj==null || obj.get("ret_code")==null) {
			result = null;flag9070 = false;obj=null;
			//4
			vipLog.setResultcode("9070");
			vipLog.setErrorinfo("赠送会员超时或者异常");
			log.info(JSON.toJSONString(vipLog));
			vipLog.setReturnput("");vipLog.setResultcode("");vipLog.setErrorinfo("");
			try{
				result=URLUtil.post(VIPURL, JSON.toJSONString(map), 2000);
				vipLog.setReturnput(result);
				obj= JSON.parseObject(result);
			}catch (Exception e) {
				if(vipLog.getReturnput()==null ||  "".equals(vipLog.getReturnput().trim())){
					String errorInfotmp = e.getClass().getName()+": "+ e.getMessage();
					if(errorInfotmp.length()>240){
						vipLog.setReturnput(errorInfotmp.substring(0,240));
					}else{
						vipLog.setReturnput(errorInfotmp);
					}
				}
				flag9070 = true;
			}
		}
		if (flag9070 || result==null || obj==null || obj.get("ret_code")==null) {
			result = null;flag9070 = false;obj=null;
			//5
			vipLog.setResultcode("9070");
			vipLog.setErrorinfo("赠送会员超时或者异常");
			log.info(JSON.toJSONString(vipLog));
			vipLog.setReturnput("");vipLog.setResultcode("");vipLog.setErrorinfo("");
			try{
				result=URLUtil.post(VIPURL, JSON.toJSONString(map), 2000);
				vipLog.setReturnput(result);
				obj= JSON.parseObject(result);
			}catch (Exception e) {
				if(vipLog.getReturnput()==null ||  "".equals(vipLog.getReturnput().trim())){
					String errorInfotmp = e.getClass().getName()+": "+ e.getMessage();
					if(errorInfotmp.length()>240){
						vipLog.setReturnput(errorInfotmp.substring(0,240));
					}else{
						vipLog.setReturnput(errorInfotmp);
					}
				}
				flag9070 = true;
			}
		}
		// Reached after the fifth failed post. The 9070 code stays on vipLog, so the finally block
		// saves it.
		if (flag9070 || result==null || obj==null || obj.get("ret_code")==null) {
			vipLog.setResultcode("9070");
			vipLog.setErrorinfo("赠送会员超时或者异常");
			throw new BussinessException("9070", "赠送会员超时或者异常");
		}
		String msg = obj.getString("ret_msg");
		// Stays -100 if ret_code cannot be read as an int.
		int code = -100;
		if(obj.get("ret_code")!=null){
			try{
				code = obj.getIntValue("ret_code");
			}catch (Exception e) {
			}
		}
		boolean flagvip=false;
		// Both 0 and -21001 count as a successful grant.
		if(code==0||code==-21001){
			flagvip=true;	
		}
	    	try {
				// Only for a reused order that now succeeded, and only if rows counted by
				// getCount9070 exist for it. Errors here are printed and swallowed so the grant is
				// still recorded below.
				if( flagCorp && flagvip ){//则需更新其单子
					if( vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid)>0 ){
						vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
 
	    	//充值失败也先落数据库并改变加入的主表状态，再抛出异常
	    	vipLog.setResultcode(flagvip?"0":code+"");
			vipLog.setErrorinfo(msg);
			complementSendService.updateJoinAccount(activityInfo,vipLog.getResultcode(),msg,order_id);
			vipControlService.saveVipGive(activityInfo,vipLog.getResultcode());
    	if( !flagvip ){
			throw new BussinessException("9071", "赠送会员失败:"+obj.getString("ret_msg"));
    	}
    	}catch (Exception e) { 
			throw e; 
		}finally{ 
			// Runs on success and on any exception thrown after the try opens, including 9070,
			// 9071 and 9072.
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
    }
    
    public void saveLog(VipLog vipLog){
    	// Null fields get defaults before the insert.
    	if(vipLog.getReturnput()==null){
    		vipLog.setReturnput("");
    	}    	
    	if(vipLog.getResultcode()==null){
    		// A missing result code is stored as "-0".
    		vipLog.setResultcode("-0");
    	}
    	if(vipLog.getErrorinfo()==null){
    		vipLog.setErrorinfo("");
    	}
    	vipDao.insert(vipLog);
    }

    public static void main(String[] args) throws Exception {
    }
}

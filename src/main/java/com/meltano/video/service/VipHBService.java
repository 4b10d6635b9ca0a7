/*
 * Validates and fulfils requests to claim a free video-platform membership in an activity limited
 * to one regional mobile operator's numbers. Callers run checkVipQuery or checkVipJoin first:
 * those stop concurrent requests, verify the timestamp, activity and MD5 signature, decrypt the
 * user id into a mobile number in place, and then check the Redis claim marker and the number's
 * region. giveVip then records the claim in the database, calls the membership grant service and
 * marks success in Redis and the database, and sendSMS notifies the user. Redis keys built from
 * the shared key prefix and the database status column hold the claim state between calls.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveHBDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.HxVipTwUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.UsermobUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VipHBService {
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");	

	/**
	 * Prefix for every Redis key here; the claim marker is this prefix plus the decrypted mobile
	 * number.
	 */
	private static String key="joinvip_hb_7_4get1_631_";
	private static String activetype="631";
	//密钥
	private static String active_pwd="ACTIVE_PWD_PLACEHOLDER";
	private static final String MOB_KEY = "MOB_KEY_PLACEHOLDER";
	private static String orderidPrefix="hb7days4get12020_";
	private static String vippwd="VIP_PWD_PLACEHOLDER";
	private static String vipchannel="vipHB";//渠道
	
	private static String smsurl="http://203.0.113.10/smsbusi/sms/send";
	private static String smsid="SMS_ID_PLACEHOLDER";
	private static String smspwd="SMS_PWD_PLACEHOLDER";
	private static String smscontent="hb10655117631";
	
	
	
	@Autowired
	private RedisService redisService;	
	
	@Autowired
	private ComonService comonService;
	
	@Autowired
	private ActivityConfigService activityService;
	
	@Autowired
	private ActiveHBDao  activeDao;
			
	@Autowired
	private HxVipTwUtil  hxVipTwUtil;
	
	/**
	 * The signature checks run before checkVipMob, so they hash the still-encrypted userid; every
	 * later step sees the plain mobile number.
	 */
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException{
		checkRedis(vipInfo,"join");
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkSignQuery(vipInfo);
		checkVipMob(vipInfo);
		checkRedisJoin(vipInfo);
		checkHB(vipInfo);
	}
	
	
	public void checkVipJoin(VipInfo vipInfo) throws BussinessException{
		checkRedis(vipInfo,"query");
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkSignJoin(vipInfo);
		checkVipMob(vipInfo);
		checkRedisJoin(vipInfo);
		checkHB(vipInfo);
	}
	
	public void clearRedis(VipInfo vipInfo) throws BussinessException{
		redisService.removeKey(key+vipInfo.getUserid());
	}
	
	
	public void checkRedis(VipInfo vipInfo,String type) throws BussinessException{
		try {
			// Any request after the first on the same key is rejected. Redis errors are only
			// logged, so an unreachable Redis does not block requests.
			long count=redisService.incr(key+type+"_"+vipInfo.getUserid());
    		if(count>1) throw new BussinessException("8001","并发请求，请稍后再试");
		}catch (Exception e) {
   			 if(e instanceof BussinessException) throw e;
   			 ErrorLOGGER.error("",e);
		}
	}
	
	public void checkRedisJoin(VipInfo vipInfo) throws BussinessException{
		try {
			// Probe for the marker: incrementing an absent key gives 1, and the key is removed
			// again, so only the marker set by addRedisJoin survives and makes the count 2. The
			// TTL is 365*24*60*60 = 31,536,000 seconds.
			long count=redisService.incrAdd(key+vipInfo.getUserid(), 365*24*60*60);
			System.out.println(key+vipInfo.getUserid()+"="+count);
			ErrorLOGGER.info(key+vipInfo.getUserid()+"="+count);
    		if(count>1) throw new BussinessException("6084","已经领取过");
    		redisService.removeKey(key+vipInfo.getUserid());
		}catch (Exception e) {
   			 if(e instanceof BussinessException) throw e;
   			 ErrorLOGGER.error("",e);
		}
	}
	
	public void addRedisJoin(VipInfo vipInfo) throws BussinessException {
		try {
			long count=redisService.incrAdd(key+vipInfo.getUserid(), 365*24*60*60);
			System.out.println(key+vipInfo.getUserid()+"="+count);
			ErrorLOGGER.info(key+vipInfo.getUserid()+"="+count);
		}catch (Exception e) {
   			 if(e instanceof BussinessException) throw e;
   			 ErrorLOGGER.error("",e);
		}
	}
	
	public void checkSignQuery(VipInfo activityInfo) throws BussinessException {
		String sign=activityInfo.getSignature();
		if(StringUtils.isEmpty(sign)) throw new BussinessException("9054","signature不能为空");
		
		// The join variant below also hashes the type, so a query signature cannot be reused to
		// claim a specific platform.
		String localSign=MD5.MD5Encode(activityInfo.getUserid()+activityInfo.getActivetype()+active_pwd+activityInfo.getTimestamp());
		if(!localSign.equals(sign)) throw new BussinessException("9054","signature校验失败");
   	}
	
	public void checkSignJoin(VipInfo activityInfo) throws BussinessException {
		String sign=activityInfo.getSignature();
		if(StringUtils.isEmpty(sign)) throw new BussinessException("9054","signature不能为空");
		
		String localSign=MD5.MD5Encode(activityInfo.getUserid()+activityInfo.getActivetype()+activityInfo.getType()+active_pwd+activityInfo.getTimestamp());
		if(!localSign.equals(sign)) throw new BussinessException("9054","signature校验失败");
   	}
	
	public void checkVipMob(VipInfo activityInfo) throws BussinessException {
		String userid=activityInfo.getUserid();//加密的手机号
		if(StringUtils.isEmpty(userid)) throw new BussinessException("9054","userid不能为空");
		
		try{
			// Two layers: a DES-decoded value longer than 11 characters is taken as still
			// AES-encrypted and decrypted again before the mobile number is validated.
			userid=DesUtil.decode(userid,active_pwd);
			if(userid.length()>11) userid=AESUtil.decrypt(userid, MOB_KEY);
			
			if(!UsermobUtil.isValid(userid))  throw new BussinessException("9055","userid不正确");
   		}catch(Exception e){
   			// Any decryption failure, other than the validity check itself, is reported as code
   			// 9056.
   			if(e instanceof BussinessException) throw (BussinessException)e;
   			throw new BussinessException("9056","userid加密错误");
   		}  
   		// Later checks and giveVip depend on userid now holding the plain mobile number.
   		activityInfo.setUserid(userid);
	}
	
	public void checkHB(VipInfo vipInfo) throws BussinessException {
		try{
			// Matches the first 7 digits against the number-segment table first, and only falls
			// back to a full-number lookup when no segment matches; a lookup failure in the
			// fallback is also reported as 9083.
			int hbCount=activeDao.queryHB(vipInfo.getUserid().substring(0,7));
			  if(hbCount<1){
				try{
					int hbzwCount=activeDao.queryHBZW(vipInfo.getUserid());
					if(hbzwCount<1) {
						throw new BussinessException("9083","当前号码非湖北联通号段的号码");
					}
				}catch (Exception e) {
					  e.printStackTrace();
					  if(e instanceof BussinessException) throw (BussinessException)e;
					  throw new BussinessException("9083","当前号码非湖北联通号段的号码"); 
				}
			  }
   		}catch(Exception e){
   			if(e instanceof BussinessException) throw (BussinessException)e;
   			 ErrorLOGGER.error("",e);
   			throw e;
   		}  
	}
	
	
	public void giveVip(VipInfo info) throws BussinessException {
		String channel=info.getChannel();
		if(channel==null){
			channel=vipchannel;
		}else{
			channel=channel.trim();
			// Channels are trimmed and cut to 20 characters; a missing channel falls back to
			// vipchannel.
			if(channel.length()>20) channel=channel.substring(0,20);
		}
		
		
		//1 腾讯 2 爱奇艺 3 优酷 4 芒果 5 pptv
		int type=info.getType();
		String viptype="";
		if(type!=1 && type!=2 && type!=3 && type!=4 && type!=5 ){
			throw new BussinessException("6082","会员领取类型异常");
		}else{
			if(type==1) viptype="tencent";
			else if(type==2) viptype="aiqy";
			else if(type==3) viptype="youku";
			else if(type==4) viptype="mango";
			else if(type==5) viptype="pptv";
		}
		
		String vipid=info.getSpid()+type;
		
		
		// A status of "0" or "1" blocks a new claim. Any other status lets the existing row be
		// reused by setting it back to "1" instead of inserting.
		int joinCount=activeDao.getJoinRecord(info.getUserid());
		if(joinCount>0){
			String status=activeDao.getRecordStatus(info.getUserid());
			if("0".contentEquals(status)||"1".contentEquals(status)) throw new BussinessException("6081","已经领取过或正在领取中");
			
			int updateCount=activeDao.updateJoinStatus(info.getUserid(), "1", viptype, "2", channel);
  			if (updateCount<1) throw new BussinessException("6083","会员领取失败");
		}else{
  			// The id is the millisecond timestamp (17 digits) plus a random number in 1000–9999,
  			// because (random*9+1)*1000 lies in [1000, 10000) before the int cast.
  			String id=new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())+String.valueOf((int)((Math.random()*9+1)*1000));
  			int insertCount=activeDao.insert(id, info.getUserid(), viptype, vipid, activetype, "1",channel);
  			if (insertCount<1) throw new BussinessException("6083","会员领取失败");
		}
   		 
		try{
			String remark=null;
			
			if(type==1) {
				remark="会员产品";
			}
			
			// The order id is the prefix plus the mobile number, so it is the same for every
			// attempt by a user. That is why a duplicate-orderid reply below counts as success.
			String result=hxVipTwUtil.getVip(info.getUserid(), vipid, channel, vippwd, "4",info.getUserid(),orderidPrefix+info.getUserid(),remark);
			JSONObject obj = JSON.parseObject(result);
			String resultcode=obj.getString("resultcode");
			String errorinfo=obj.getString("errorinfo");
			// a repeated orderid means the membership was already granted
		    if(("0".equals(resultcode)||("10002".equals(resultcode)&&"orderid不能重复使用".equals(errorinfo)))){
			
			}else{
				// On a failed grant the row is moved to status "2", which lets a later giveVip
				// reuse it rather than being blocked.
				activeDao.updateJoinStatus(info.getUserid(), "2", viptype, "1",channel);
				throw new BussinessException("8008","后台领取失败("+resultcode+","+errorinfo+")");
			}
 		}catch(Exception e){
 			e.printStackTrace();
 			if(e instanceof BussinessException) throw (BussinessException)e;
 			activeDao.updateJoinStatus(info.getUserid(), "2", viptype, "1",channel);
 			// Unexpected exceptions become code 8000 carrying the original message, after the
 			// status is set to "2" as well.
 			throw new BussinessException("8000",e.getMessage());
 		}
		
		// The Redis marker is written only after a successful grant, so checkRedisJoin rejects
		// later requests. SMS errors are swallowed inside sendSMS, so joinSucceed still runs.
		addRedisJoin(info);
		sendSMS(info.getUserid(),type);
		
		activeDao.joinSucceed(info.getUserid(), "0");
	}
	
	
	/**
	 * Read-only form of giveVip's duplicate check. It writes nothing to the database or Redis.
	 */
	public void queryVip(VipInfo info) throws BussinessException {
		int joinCount=activeDao.getJoinRecord(info.getUserid());
  			if(joinCount>0){
  				String status=activeDao.getRecordStatus(info.getUserid());
  				if("0".contentEquals(status)||"1".contentEquals(status)) throw new BussinessException("6081","已经领取过或正在领取中");
  			}
	}
	
	
	private void sendSMS(String usermob,int type) {
		try{
			String timestamp=new Date().getTime() / 1000 + "";
			String userid=DesUtil.encode(usermob,smspwd);
			// The content id appends the platform type to the template base, so each platform gets
			// its own message.
			String contentid=smscontent+type;
			
			// The signature is computed over the DES ciphertext before URL encoding, so it covers
			// the raw encoded value rather than the escaped one.
			String sign=SHAUtil.shaEncode(smsid+userid+timestamp+contentid+smspwd).toLowerCase();
			
			userid = URLEncoder.encode(userid, "utf-8");
			String str="?userid="+userid+"&smsid="+smsid+"&timestamp="+timestamp+"&sign="+sign+"&contentid="+contentid;
			
			String resp=URLUtil.get(smsurl+str);
			System.out.println(resp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}

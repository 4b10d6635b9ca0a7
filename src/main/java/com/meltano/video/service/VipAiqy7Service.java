/*
 * Checks and grants a monthly membership reward for a single promotional activity, tied to a
 * user's subscription (order) record. Callers run checkVip or checkVipQuery first: checkActivity
 * fills the activity window into VipInfo, and queryJoin and giveJoin then read it. queryJoin and
 * giveJoin walk the same decision tree over the participation row and the current order relation.
 * queryJoin only reports whether a claim is allowed. giveJoin grants at each allowed point through
 * getVip, which calls the membership service, logs the grant and sends an SMS. Both can also write
 * state: they insert participation rows and set status "1" (cancelled) or "9" (data anomaly).
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityAiqy7Bean;
import com.meltano.video.bean.ActivityAiqy7OrderRelation;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveAiqy7Dao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.StrUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.VipChangeUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VipAiqy7Service {
	
	/**
	 * Logger looked up by the name "ERROR", not by class; it is used only for Redis failures in
	 * checkRedis.
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");

	/**
	 * The only activity type checkAiqy7 accepts.
	 */
	private static String activetype = "30";
	
	/**
	 * Account name and password sent to vipChangeUtil on every grant; vipid is also stored with
	 * each grant record.
	 */
	private  static String vipid = "YOUR_VIP_ID";
	private  static String vippwd = "YOUR_VIP_PASSWORD";
	/**
	 * Prefix of the per-user, per-month order id built in getVip.
	 */
	private static String orderid_p = "2020aiqy7_";
	
	@Autowired
	private RedisService redisService;
	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	@Autowired
	private ActiveAiqy7Dao activeDao;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	
	@Autowired  
	VipChangeUtil vipChangeUtil; 
	
	/**
	 * Per-user concurrency guard: a second call with the same activetype and userid sees a count
	 * of 2 and gets 8001. Any other failure, such as Redis being unreachable, is logged and the
	 * request goes on unguarded.
	 */
	public void checkRedis(VipInfo vipInfo) throws BussinessException{
		try {
			long count = redisService.incr("joinvip_"+vipInfo.getActivetype()+"_"+vipInfo.getUserid());
			if(count>1){
				throw new BussinessException("8001","并发请求，请稍后再试");
			}
		} catch (Exception e) {
			// Rethrown so the 8001 rejection is not swallowed by the generic catch below.
			if(e instanceof BussinessException){
				throw e;
			}
			ErrorLOGGER.error("",e);
		}
		
		
	}
	public void checkAiqy7(VipInfo vipInfo) throws BussinessException{
		if(!activetype.equals(vipInfo.getActivetype())){
			throw new BussinessException("9083","无效活动");
		}
	}
	
	/**
	 * All times are yyyyMMddHHmmss strings compared as longs; NumberUtils.toLong gives 0 for null
	 * or non-numeric text. Status "0" means enabled.
	 */
	public void checkActivity(VipInfo vipInfo) throws BussinessException{
		if(StringUtils.isEmpty(vipInfo.getActivetype())){
			throw new BussinessException("9083","无效活动");
		}
		ActivityConfigBean activity = activityConfigDao.getConfig(vipInfo.getActivetype());
		if(activity==null||!"0".equals(activity.getStatus())){
			throw new BussinessException("9083","无效活动");
		}
		// The clock here is the database time from getSysTime, not the JVM clock.
		if(NumberUtils.toLong(activeDao.getSysTime())<NumberUtils.toLong(activity.getBegintime())){
			throw new BussinessException("9083","无效活动");
		}
		// After the end time, requests are still accepted until the last second of the second
		// month after the end month. Example: end 20200315…, so 20200301000000 plus 3 months minus
		// 1 second gives 20200531235959. activetime records whether the request falls inside the
		// main window.
		if(NumberUtils.toLong(activeDao.getSysTime())>NumberUtils.toLong(activity.getEndtime())){
			vipInfo.setActivetime(false);
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(sdf.parse(activity.getEndtime().substring(0, 6)+"01000000"));
				cal.add(Calendar.MONTH, 3);
				cal.add(Calendar.SECOND, -1);
				if(NumberUtils.toLong(activeDao.getSysTime())>NumberUtils.toLong(sdf.format(cal.getTime()))){
					throw new BussinessException("9083","无效活动");
				}
			}catch(Exception e){
				throw new BussinessException("9083","无效活动");
			}
		}else{
			vipInfo.setActivetime(true);
		}
		// These copies are what queryJoin and giveJoin later read, so this method must run before
		// them.
		vipInfo.setCpid(activity.getCpid());
		vipInfo.setSpid(activity.getSpid());
		vipInfo.setBegintime(activity.getBegintime());
		vipInfo.setEndtime(activity.getEndtime());
		
	}
	/**
	 * 用户是否参加了活动
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void queryJoin(VipInfo vipInfo) throws BussinessException {
		// No participation row means a first-time user, who is judged only by the order relation.
		// The order must fall inside the activity window and must not lie after the database time.
		ActivityAiqy7Bean actBean = activeDao.findByUserid(vipInfo.getUserid());
		if(actBean==null){//没有参与 判定订购关系是否正常
			ActivityAiqy7OrderRelation  orderBean = activeDao.findOrderRelationByUserid(vipInfo.getUserid());
			if(orderBean ==null){
				throw new BussinessException("8601","非活动用户");
			}else{
				if(!StrUtil.isNotBlank(orderBean.getOrdertime())){
					throw new BussinessException("8600","数据异常");
				}
				if(NumberUtils.toLong(orderBean.getOrdertime())<NumberUtils.toLong(vipInfo.getBegintime())){
					throw new BussinessException("8601","非活动用户");
				}
				if(NumberUtils.toLong(orderBean.getOrdertime())>NumberUtils.toLong(vipInfo.getEndtime())){
					throw new BussinessException("8601","非活动用户");
				}
				if(NumberUtils.toLong(orderBean.getOrdertime())>NumberUtils.toLong(activeDao.getSysTime())){
					throw new BussinessException("8609","非活动用户");
				}
				// Status "0" on the order relation means subscribed, so the user may claim.
				if("0".equals(orderBean.getStatus())){
					//订购直接返回
				}else{
					if(!StrUtil.isNotBlank(orderBean.getCanceltime())){
						throw new BussinessException("8600","数据异常");
					}
					// A cancellation in the current database month still allows a claim.
					if(activeDao.getSysTime().substring(0,6).contentEquals(orderBean.getCanceltime().substring(0, 6))){
						//当月退订
						return;
					}else{
						// An older cancellation is recorded as a participation row with status
						// "1". Later calls then take the participated branch and stop at the 8603
						// check.
						activeDao.insert(vipInfo.getUserid(), orderBean.getCpid(),orderBean.getSpid(),"1",vipInfo.getActivetype(),orderBean.getOrdertime(),orderBean.getCanceltime());
						throw new BussinessException("8601","非活动用户");
					}
				}
			}
		}else{
			//参与过有未领取记录，或者领取记录下月无订购，则可以正常领取
			if("9".equals(actBean.getStatus())){
				//数据异常
				throw new BussinessException("8600","数据异常");
			}
			// From here on, months come from the JVM clock (new Date()), not from getSysTime.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			
			Date lastVipTime = actBean.getViptime();
			if(lastVipTime!=null){
				// At most one grant per calendar month, judged by the yyyyMM of the last grant
				// time.
				if (sdf.format(new Date()).equals(sdf.format(lastVipTime))){
					throw new BussinessException("8602","本月已领取");
				}
			}
			if("0".equals(actBean.getStatus())){
				//订购状态
			}else{
				// Needs a non-null canceltime of at least six characters whenever the status is
				// not "0".
				if(sdf.format(new Date()).equals(actBean.getCanceltime().substring(0, 6))){
					//当前月为退订月，仍处于有效状态
				}else{
					throw new BussinessException("8603","已退出活动");
				}
			}
			//判断是否超时
			if(!StrUtil.isNotBlank(actBean.getOrdertime())){
				//数据异常
				throw new BussinessException("8600","数据异常");
			}
			// Claims are limited to the order month and the next two months. Example: order
			// 20200115… gives the deadline 20200331235959. Parse errors also yield 8604.
			try {
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(sdf2.parse(actBean.getOrdertime().substring(0, 6)+"01000000"));
				cal.add(Calendar.MONTH, 3);
				cal.add(Calendar.SECOND, -1);
				if(NumberUtils.toLong(activeDao.getSysTime())>NumberUtils.toLong(sdf2.format(cal.getTime()))){
					  throw new BussinessException("8604","活动已结束");
				}
			}catch(Exception e){
				  throw new BussinessException("8604","活动已结束");
			}
			
			
				// Re-reads the live order relation to see whether the subscription is the same one
				// the participation row recorded, or a new one.
				ActivityAiqy7OrderRelation  orderBean = activeDao.findOrderRelationByUserid(vipInfo.getUserid());
				if(orderBean ==null){
					throw new BussinessException("8601","已退出活动");
				}else{
					if(!StrUtil.isNotBlank(orderBean.getOrdertime())){
						//数据异常
						throw new BussinessException("8600","数据异常");
					}
					// Same order time means the same subscription, so its own status and cancel
					// time decide.
					if(orderBean.getOrdertime().equals(actBean.getOrdertime())){
						if(!"0".equals(actBean.getStatus())&&sdf.format(new Date()).equals(actBean.getCanceltime().substring(0, 6))){
							return;
						}
						
						if(!"0".equals(actBean.getStatus())){
							throw new BussinessException("8608","已退出活动");
						}else{
							if("0".equals(orderBean.getStatus())){
								//订购直接返回
								
							}else{
								if(!StrUtil.isNotBlank(orderBean.getCanceltime())){
									//数据异常
									throw new BussinessException("8600","数据异常");
								}
								// The order was cancelled, but in the current month: claim
								// allowed. An older cancel marks the row "1" with that cancel
								// time.
								if(sdf.format(new Date()).equals(orderBean.getCanceltime().substring(0, 6))){
									//当月退订
									return;
								}else{
									//非当月退订
									activeDao.getNotVipUpdate(vipInfo.getUserid(),"1",orderBean.getCanceltime());
									throw new BussinessException("8606","已退出活动");
								}
							}
								
						}
					}else{
						// The order relation differs from the participation row, meaning a new
						// subscription. The cancel time of the old one must be found in the log.
						if(!"0".equals(actBean.getStatus())&&sdf.format(new Date()).equals(actBean.getCanceltime().substring(0, 6))){
							return;
						}
						//非当前订购关系，之前已退订，判定当前是否在该月内
						if(!"0".equals(actBean.getStatus())){
							throw new BussinessException("8608","已退出活动");
						}else{
							List<String> canceltimeList = activeDao.findCanceltimeFromLog(vipInfo.getUserid());
							String canceltime = null;
							if(canceltimeList!=null&&canceltimeList.size()>0){
								// 取订购时间之后最早的一次退订时间
								for(String ctime : canceltimeList){
									// Keeps the last entry seen before the first one not later
									// than the order time. Example: entries 20200520…, 20200310…,
									// 20200105… with order 20200201… give 20200310…. That is the
									// earliest later cancel when the log comes newest first.
									if(NumberUtils.toLong(actBean.getOrdertime())>=NumberUtils.toLong(ctime)){
										break;
									}
									canceltime = ctime;
								}
								// No cancellation after the order time, or an empty log, marks the
								// row with status "9". Every later call then stops at the "9"
								// check with 8600.
								if(canceltime==null){
									activeDao.getNotVipUpdate(vipInfo.getUserid(),"9",""); 
									throw new BussinessException("8600","数据异常");
								}
								if(sdf.format(new Date()).equals(canceltime.substring(0, 6))){
									return;
								}else{
									activeDao.getNotVipUpdate(vipInfo.getUserid(),"1",canceltime);
									throw new BussinessException("8608","已退出活动");
								}
							}else{
								//未处于退订状态，数据异常
								activeDao.getNotVipUpdate(vipInfo.getUserid(),"9",""); 
								throw new BussinessException("8600","数据异常");
							}
						}
					}
				}
		}
	}
	
	/**
	 * Read-only entry check: the same as checkVip but without the Redis concurrency guard. The
	 * order matters, since checkActivity fills the window fields used by later steps.
	 */
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException{
		checkAiqy7(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkActivity(vipInfo);
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	
	/**
	 * The concurrency guard runs first, so even requests that later fail validation count toward
	 * the Redis key.
	 */
	public void checkVip(VipInfo vipInfo) throws BussinessException{
		checkRedis(vipInfo);
		checkAiqy7(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkActivity(vipInfo);
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	
	/**
	 * Mirrors queryJoin branch for branch. Where queryJoin returns, this grants through getVip and
	 * then records the grant status and cancel time with getVipUpdate.
	 */
	public void giveJoin(VipInfo vipInfo) throws BussinessException {
		ActivityAiqy7Bean actBean = activeDao.findByUserid(vipInfo.getUserid());
		if(actBean==null){//没有参与 判定订购关系是否正常
			ActivityAiqy7OrderRelation  orderBean = activeDao.findOrderRelationByUserid(vipInfo.getUserid());
			if(orderBean ==null){
				throw new BussinessException("8601","非活动用户");
			}else{
				if(!StrUtil.isNotBlank(orderBean.getOrdertime())){
					throw new BussinessException("8600","数据异常");
				}
				if(NumberUtils.toLong(orderBean.getOrdertime())<NumberUtils.toLong(vipInfo.getBegintime())){
					throw new BussinessException("8601","非活动用户");
				}
				if(NumberUtils.toLong(orderBean.getOrdertime())>NumberUtils.toLong(vipInfo.getEndtime())){
					throw new BussinessException("8601","非活动用户");
				}
				if(NumberUtils.toLong(orderBean.getOrdertime())>NumberUtils.toLong(activeDao.getSysTime())){
					throw new BussinessException("8609","非活动用户");
				}
				// The participation row is inserted before the grant, so it stays recorded even if
				// getVip throws. getVipUpdate runs only after a successful grant.
				if("0".equals(orderBean.getStatus())){
					//订购直接领取
					activeDao.insert(vipInfo.getUserid(), orderBean.getCpid(),orderBean.getSpid(),"0",vipInfo.getActivetype(),orderBean.getOrdertime(),"");
					getVip(vipInfo);
					activeDao.getVipUpdate(vipInfo.getUserid(),"0","");
				}else{
					if(!StrUtil.isNotBlank(orderBean.getCanceltime())){
						throw new BussinessException("8600","数据异常");
					}
					// A same-month cancellation still gets this month's grant; the row is stored
					// with status "1" and the cancel time.
					if(activeDao.getSysTime().substring(0,6).contentEquals(orderBean.getCanceltime().substring(0, 6))){
						//当月退订
						activeDao.insert(vipInfo.getUserid(), orderBean.getCpid(),orderBean.getSpid(),"1",vipInfo.getActivetype(),orderBean.getOrdertime(),orderBean.getCanceltime());
						getVip(vipInfo);
						activeDao.getVipUpdate(vipInfo.getUserid(),"1",orderBean.getCanceltime());
					}else{
						//非当月退订
						activeDao.insert(vipInfo.getUserid(), orderBean.getCpid(),orderBean.getSpid(),"1",vipInfo.getActivetype(),orderBean.getOrdertime(),orderBean.getCanceltime());
						// The row was already inserted with status "1" above, so the next call
						// stops at the 8603 check.
						throw new BussinessException("8601","非活动用户");
					}
				}
			}
		}else{
			//参与过有未领取记录，或者领取记录下月无订购，则可以正常领取
			if("9".equals(actBean.getStatus())){
				//数据异常
				throw new BussinessException("8600","数据异常");
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			
			Date lastVipTime = actBean.getViptime();
			if(lastVipTime!=null){
				if (sdf.format(new Date()).equals(sdf.format(lastVipTime))){
					throw new BussinessException("8602","本月已领取");
				}
			}
			if("0".equals(actBean.getStatus())){
				//订购状态
			}else{
				// Uses the JVM clock, while the first-time branch at 311 uses the database time.
				if(sdf.format(new Date()).equals(actBean.getCanceltime().substring(0, 6))){
					//当前月为退订月，仍处于有效状态
				}else{
					throw new BussinessException("8603","已退出活动");
				}
			}
			//判断是否超时
			if(!StrUtil.isNotBlank(actBean.getOrdertime())){
				//数据异常
				throw new BussinessException("8600","数据异常");
			}
			// Same three-month limit as in queryJoin.
			try {
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(sdf2.parse(actBean.getOrdertime().substring(0, 6)+"01000000"));
				cal.add(Calendar.MONTH, 3);
				cal.add(Calendar.SECOND, -1);
				if(NumberUtils.toLong(activeDao.getSysTime())>NumberUtils.toLong(sdf2.format(cal.getTime()))){
					  throw new BussinessException("8604","活动已结束");
				}
			}catch(Exception e){
				  throw new BussinessException("8604","活动已结束");
			}
				// From here the branches match queryJoin, with a grant in place of each early
				// return.
				ActivityAiqy7OrderRelation  orderBean = activeDao.findOrderRelationByUserid(vipInfo.getUserid());
				if(orderBean ==null){
					throw new BussinessException("8601","已退出活动");
				}else{
					if(!StrUtil.isNotBlank(orderBean.getOrdertime())){
						//数据异常
						throw new BussinessException("8600","数据异常");
					}
					// Same subscription: the grant status written back is taken from the
					// participation row or the order relation, whichever ended in the current
					// month.
					if(orderBean.getOrdertime().equals(actBean.getOrdertime())){
						if(!"0".equals(actBean.getStatus())&&sdf.format(new Date()).equals(actBean.getCanceltime().substring(0, 6))){
							getVip(vipInfo);
							activeDao.getVipUpdate(vipInfo.getUserid(),"1",actBean.getCanceltime());
							return;
						}
						
						if(!"0".equals(actBean.getStatus())){
							throw new BussinessException("8608","已退出活动");
						}else{
							if("0".equals(orderBean.getStatus())){
								//订购直接领取
								getVip(vipInfo);
								activeDao.getVipUpdate(vipInfo.getUserid(),"0","");
							}else{
								if(!StrUtil.isNotBlank(orderBean.getCanceltime())){
									//数据异常
									throw new BussinessException("8600","数据异常");
								}
								if(sdf.format(new Date()).equals(orderBean.getCanceltime().substring(0, 6))){
									//当月退订领取
									getVip(vipInfo);
									activeDao.getVipUpdate(vipInfo.getUserid(),"1",orderBean.getCanceltime());
								}else{
									//非当月退订
									activeDao.getNotVipUpdate(vipInfo.getUserid(),"1",orderBean.getCanceltime());
									throw new BussinessException("8606","已退出活动");
								}
							}
								
						}
					}else{
						// New subscription: a cancellation of the old one in the current month
						// still earns this month's grant.
						if(!"0".equals(actBean.getStatus())&&sdf.format(new Date()).equals(actBean.getCanceltime().substring(0, 6))){
							getVip(vipInfo);
							activeDao.getVipUpdate(vipInfo.getUserid(),"1",actBean.getCanceltime());
							return;
						}
						//非当前订购关系，之前已退订，判定当前是否在该月内
						if(!"0".equals(actBean.getStatus())){
							throw new BussinessException("8608","已退出活动");
						}else{
							List<String> canceltimeList = activeDao.findCanceltimeFromLog(vipInfo.getUserid());
							String canceltime = null;
							if(canceltimeList!=null&&canceltimeList.size()>0){
								// 取订购时间之后最早的一次退订时间
								for(String ctime : canceltimeList){
									// Same newest-first scan as in queryJoin, stopping at the
									// first log entry not after the order time.
									if(NumberUtils.toLong(actBean.getOrdertime())>=NumberUtils.toLong(ctime)){
										break;
									}
									canceltime = ctime;
								}
								if(canceltime==null){
									activeDao.getNotVipUpdate(vipInfo.getUserid(),"9",""); 
									throw new BussinessException("8600","数据异常");
								}
								// Only a cancel found in the current month earns a grant; older
								// ones close the row with status "1".
								if(sdf.format(new Date()).equals(canceltime.substring(0, 6))){
									getVip(vipInfo);
									activeDao.getVipUpdate(vipInfo.getUserid(),"1",canceltime);
								}else{
									activeDao.getNotVipUpdate(vipInfo.getUserid(),"1",canceltime);
									throw new BussinessException("8608","已退出活动");
								}
							}else{
								//未处于退订状态，数据异常
								activeDao.getNotVipUpdate(vipInfo.getUserid(),"9",""); 
								throw new BussinessException("8600","数据异常");
							}
						}
					}
				}
		}
	}
	
	/**
	 * Grants through the external service, logs the grant with status "0" for the current month,
	 * then notifies the user by SMS. A failed SMS does not undo the grant.
	 */
	public void getVip(VipInfo vipInfo) throws BussinessException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String month = sdf.format(new Date());
		// Month-scoped order id. Example: month 202003 and userid U1 give "2020aiqy7_20200301U1",
		// so each user gets one id per month.
		String orderid = orderid_p+month+"01"+vipInfo.getUserid();
		vipChangeUtil.getVip(vipid, vipInfo.getUserid(), vipInfo.getActivetype(), vippwd, "4", vipInfo.getUserid(), orderid, null, vipInfo.getType()+"");
		activeDao.insertVip(vipInfo.getUserid(), month, "0",vipInfo.getActivetype(),vipid,orderid);
		sendSMS(vipInfo.getUserid());
	}
	
	/**
	 * Returns the raw gateway response, or null on any exception; the caller ignores the value.
	 */
	private String sendSMS(String userid){
		try {
			String smsid = "YOUR_SMS_ID";
			String key = "YOUR_SMS_KEY";
			String content  ="【中国联通】7日爱奇艺黄金VIP会员已领取至手机号码"+userid+"，请在爱奇艺登录手机号码使用。";
			
			// Timestamp in whole seconds.
			String timestamp  = System.currentTimeMillis()/1000+"";
			String usermob = DesUtil.encode(userid, key);
			// The signature covers the encrypted number and the raw content before URL encoding,
			// in the order smsid, number, timestamp, content, key, and is lowercased.
			String sign = SHAUtil.shaEncode(smsid+usermob+timestamp+content+key).toLowerCase();
			usermob = URLEncoder.encode(usermob,"utf-8");
			String contentStr = URLEncoder.encode(content,"utf-8");
			String url = "http://203.0.113.10/smsbusi/sms/send?userid="+usermob+
					"&smsid="+smsid+
					"&timestamp="+timestamp+
					"&content="+contentStr+
					"&sign="+sign;
			String resp = URLUtil.get(url);
			System.out.println(url+","+resp);
			return resp;
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so getVip never fails because of an SMS.
			e.printStackTrace();
		}
		return null;
	}
}

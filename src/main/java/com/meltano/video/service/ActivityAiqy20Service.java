/*
 * Runs a prize draw for subscribed users and keeps its Redis counters and draw records. The check
 * methods run validations in a fixed order: activity type and end time, timestamp, user data,
 * signature and mobile, with checkVip first rejecting repeat requests. givePrize calls queryVip
 * for eligibility, accepts only cpid "aiqy" with spid "1018", then hands off to joinPrize. Redis
 * holds the overall prize total under the config's redis key, daily per-prize counts keyed by the
 * yyMMdd date plus "joinraffle" plus the prize code, and a per-user request counter. queryPrize
 * and savePrize later read the draw record that joinPrize wrote through the DAO.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.UserPrizeBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveAiqy20Dao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.IpAddrUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 抽奖活动
 * */
@Component
public class ActivityAiqy20Service {
	/**
	 * The Redis helpers, checkAiqy20 and checkRedis log caught exceptions through this logger with
	 * an empty message.
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	@Autowired
	private RedisService redisService;
	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	@Autowired
	private ActivityConfigService activityService;
	@Autowired
	private ActiveAiqy20Dao activeDao;
	
	/**
	 * 查询数值
	 * */
	public long getRedis(String key) throws BussinessException{
		// A missing or empty value, a value that will not parse, or any Redis error all read as 0,
		// so a counter that was never set counts as nothing given out.
		try {
			String count = redisService.get(key);
			System.out.println(key+":"+count);
			if(StringUtils.isEmpty(count)) {
				return 0l;
			}
			return Long.parseLong(count);
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
			return 0l;
		}
	}
	
	/**
	 * 设置数值
	 * */
	public void setRedis(String key, String value) throws BussinessException{
		// Failures are logged and swallowed, so the caller cannot tell whether the value was
		// stored.
		try {
			redisService.add(key, value);
			System.out.println(key+":"+value);
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
	}
	
	/**
	 * 增长计数，并返回计数数值
	 * */
	public long addRedis(String key) throws BussinessException{
		try {
			// Returns the counter value after the increment. On any error it logs and returns 0,
			// which the caps in joinPrize then read as still under the limit.
			long count = redisService.incrAdd(key, 8640000);
			System.out.println(key+":"+count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		return 0l;
	}
	
	/**
	 * 减少计数，并返回计数数值
	 * */
	public long backRedis(String key) throws BussinessException{
		try {
			// Undoes an addRedis when a draw goes over a cap, and handles errors the same way by
			// returning 0.
			long count = redisService.incrBack(key, 8640000);
			System.out.println(key+":"+count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		return 0l;
	}
	
	/**
	 * 初始化当日抽奖限量
	 * */
	public void initDayLimitRedis(String raffleid){
		// The key built here matches joinPrize's daily per-prize key when raffleid is "1", "2" or
		// "3". It is written as "0" only when it is missing or empty, so repeated calls leave an
		// existing day's count alone.
		SimpleDateFormat sdf= new SimpleDateFormat("yyMMdd");
		String date = sdf.format(new Date());
		String result = redisService.get(date+"joinraffle"+raffleid);
		if(null==result||"".equals(result)){
			redisService.add(date+"joinraffle"+raffleid, "0");
		}
	}
	
	/**
	 * 查询前的用户校验
	 * */
	public void checkVipQuery(VipInfo vipInfo,ActivityLimitConfig config) throws BussinessException {
		// The first check that throws stops the rest. The two overloads below skip the activity
		// type, end time and user data checks.
		checkAiqy20(vipInfo,config);     //基础校验
		comonService.checkTimestamp(vipInfo.getTimestamp());   //时间戳校验
		activityService.checkActivity(vipInfo);   //用户数据校验
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException {
		comonService.checkTimestamp(vipInfo.getTimestamp());   //时间戳校验
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	public void checkVipQuery(UserPrizeBean vipInfo) throws BussinessException {
		comonService.checkTimestamp(vipInfo.getTimestamp());   //时间戳校验
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	
	/**
	 * 校验订购用户
	 * */
	public void checkVip(VipInfo vipInfo,ActivityLimitConfig config) throws BussinessException {
		// checkRedis runs before everything else, so a repeat request from the same user for the
		// same activity type is turned away before the other checks.
		checkRedis(vipInfo);
		checkAiqy20(vipInfo,config);     //基础校验
		comonService.checkTimestamp(vipInfo.getTimestamp());   //时间戳校验
		activityService.checkActivity(vipInfo);   //用户数据校验
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	
	/**
	 * 抽奖
	 * */
	public String givePrize(VipInfo activityInfo,ActivityLimitConfig config) throws BussinessException{
		String result = "";
		// Throws 6081 if the user already has a draw record and 6082 if the user has no order
		// relation, so the cp/sp gate below is reached only by eligible users.
		this.queryVip(activityInfo);	
		if(!"aiqy".equals(activityInfo.getCpid())||!"1018".equals(activityInfo.getSpid())){
			throw new BussinessException("9088", "该cp暂未开放");
		}
		result = this.joinPrize(activityInfo,config);
		System.out.println("JoinInfo="+JSON.toJSONString(activityInfo));
		return result;
	}
	
	/**
	 * 抽奖
	 * */
	public String joinPrize(VipInfo activityInfo,ActivityLimitConfig config) throws BussinessException{
		SimpleDateFormat sdf= new SimpleDateFormat("yyMMdd");
		String date = sdf.format(new Date());
		int count = config.getLimitcount();   //总量
		long redisAllcount = 0l;              //总量redis记录
		long redisDaycount = 0l;              //单天总量redis记录
		String result = "4";
		// This repeats queryVip's duplicate check, so joinPrize still refuses a second draw when
		// it is called without givePrize.
		int joincount = activeDao.getJoinActive(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if(joincount > 0){
			throw new BussinessException("6081", "已参与抽奖");
		}
		//取得用户所属的省份
		String province = activeDao.getOrderProvince(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		// Once the overall total reaches limitcount, the user gets a non-win record with code "4"
		// and no draw takes place. For example, with limitcount 100 and a counter of 100, the
		// method returns "4" at once.
		redisAllcount = this.getRedis(config.getRediskey());
		if(redisAllcount >= count){
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "未中奖","4");
			result = "4";
			return result;
		}
		// nextInt(200) yields 0 to 199, and 0 is moved to 1. Prize 1 therefore covers 51 of the
		// 200 outcomes, prize 2 covers 41 (51–91), prize 3 covers 33 (92–124), and the remaining
		// 75 lose. The daily caps 50, 41 and 33 equal the widths of the three ranges.
		int lucknumber = new Random().nextInt(200);   //摇奖机制 200注
		if(lucknumber == 0){
			lucknumber = lucknumber + 1; //抽奖号从1开始
		}
		if(lucknumber >= 1 && lucknumber <= 50){
			// Today's per-prize count and the overall total are raised first and taken back when
			// either passes its cap, so draws at the same moment cannot all pass the check.
			redisDaycount = this.addRedis(date + "joinraffle" + "1");
			redisAllcount = this.addRedis(config.getRediskey());
			// For example, if the day count comes back as 51, both counters are decremented so
			// they return to their earlier values, and the user still gets a non-win record.
			// Because a Redis error returns 0, the cap check passes in that case.
			if(redisDaycount > 50 || redisAllcount > count){
				this.backRedis(date + "joinraffle" + "1");
				this.backRedis(config.getRediskey());
				activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "未中奖","4");
				result = "4";
				return result;
			}
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "鼠标垫","1");
			// On a win the per-prize total (rediskey plus prize code) goes up as well.
			this.addRedis(config.getRediskey() + "1");
			result = "1";
			return result;
		}else if(lucknumber >= 51 && lucknumber <= 91){
			redisDaycount = this.addRedis(date + "joinraffle" + "2");
			redisAllcount = this.addRedis(config.getRediskey());
			if(redisDaycount > 41 || redisAllcount > count){
				this.backRedis(date + "joinraffle" + "2");
				this.backRedis(config.getRediskey());
				activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "未中奖","4");
				result = "4";
				return result;
			}
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "杯子","2");
			this.addRedis(config.getRediskey() + "2");
			result = "2";
			return result;
		}else if(lucknumber >= 92 && lucknumber <= 124){
			redisDaycount = this.addRedis(date + "joinraffle" + "3");
			redisAllcount = this.addRedis(config.getRediskey());
			if(redisDaycount > 33 || redisAllcount > count){
				this.backRedis(date + "joinraffle" + "3");
				this.backRedis(config.getRediskey());
				activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "未中奖","4");
				result = "4";
				return result;
			}
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "手提袋","3");
			this.addRedis(config.getRediskey() + "3");
			result = "3";
			return result;
		}else{
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), province, "未中奖","4");
			result = "4";
			return result;
		}
		
	}
	
	/**
	 * 校验时间
	 * */
	public void checkAiqy20(VipInfo vipInfo,ActivityLimitConfig config) throws BussinessException {
		String activetype = config.getActivetype();
		String activeend = config.getActiveendtime();
		// A request whose activity type differs from the config's is rejected before the end time
		// is read.
		if(!activetype.equals(vipInfo.getActivetype())){
			throw new BussinessException("9083", "该活动无效");
		}
		// The end time is parsed in the JVM's default time zone and then compared with the current
		// time.
		SimpleDateFormat sdf3=new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// An end time that is missing or fails to parse is logged and makes the activity
			// invalid.
			long activeEndTime = sdf3.parse(activeend).getTime();
			long now = System.currentTimeMillis();
			if(activeEndTime < now){
				throw new BussinessException("9083", "该活动已经结束");
			}
		} catch (Exception e) {
			// The "activity ended" exception thrown inside the try is rethrown as it is, so its
			// message is not replaced by the generic invalid-activity one.
			if(e instanceof BussinessException){
				throw (BussinessException) e;
			}
			ErrorLOGGER.error("", e);
			throw new BussinessException("9083", "该活动无效");
		}
		
	}
	
	/**
	 * 校验用户抽奖资格
	 * */
	public void queryVip(VipInfo activityInfo) throws BussinessException {
		// A user is eligible only with no existing draw record and at least one order relation for
		// this cp and sp.
		int joincount = activeDao.getJoinActive(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if(joincount > 0){
			throw new BussinessException("6081", "已参与抽奖");
		}
		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		if(ordercount <=0){
			throw new BussinessException("6082", "用户不具备抽奖资格");
		}
	}
	
	/**
	 * 查询用户抽奖信息
	 * */
	public String queryPrize(VipInfo activityInfo) throws BussinessException {
		// Returns the stored prize name. A user who drew but did not win gets error 6085 instead
		// of a value.
		int joincount = activeDao.getJoinActive(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if(joincount == 0){
			throw new BussinessException("6083", "您未参与此次抽奖哦！");
		}
		String prize = activeDao.getPrize(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if("未中奖".equals(prize)){
			throw new BussinessException("6085", "您未中奖哦！");
		}
		return prize;
	}
	
	/**
	 * 保存用户领奖信息
	 * */
	public void savePrize(UserPrizeBean activityInfo) throws BussinessException {
		int joincount = activeDao.getJoinActive(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if(joincount == 0){
			throw new BussinessException("6083", "您未参与此次抽奖哦！");
		}
		try {
			// This check counts saved entries by userid alone, so one registration per user is
			// allowed no matter which activity it was for.
			int count = activeDao.getSavePrize(activityInfo.getUserid());
			if(count>0){
				throw new BussinessException("6086", "您已登记中奖信息！");
			}
			// The prize name comes from the user's draw record, not from the request.
			String prize = activeDao.getPrize(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
			activeDao.savePrize(activityInfo.getUserid(), activityInfo.getUsername(), activityInfo.getAddress(), activityInfo.getPhone(), prize);
		} catch (Exception e) {
			e.printStackTrace();
			// A BussinessException such as 6086 is rebuilt with the same code and message so it
			// reaches the caller unchanged. Any other failure becomes 6084.
			if(e instanceof BussinessException){
				String resultcode = ((BussinessException) e).getCode();
				String errorinfo = e.getMessage();
				throw new BussinessException(resultcode, errorinfo);
			}
			throw new BussinessException("6084", "保存用户领奖信息异常");
		}
	}
	
	
	/**
	 * 重复请求校验
	 * */
	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		try {
			// The counter for this activity type and user goes up on each call. Only the first
			// call sees 1; later calls get 8001 for as long as the key exists. A Redis error is
			// logged and lets the request through.
			long count = redisService.incr("joinraffle_"+vipInfo.getActivetype()+"_"+vipInfo.getUserid());
			if(count>1){
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		} catch (Exception e) {
			if(e instanceof BussinessException){
				throw e;
			}
			ErrorLOGGER.error("", e);
		}
	}
	
	/**
	 * 校验IP地址
	 * */
	public void checkIp(ActivityLimitConfig config) throws BussinessException {
		// This needs a servlet request bound to the current thread through RequestContextHolder.
		ServletRequestAttributes attributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		// The IP check applies only when limitip is set. The value is split on commas and compared
		// exactly with the client address, so an entry with a space after its comma never matches.
		if(org.apache.commons.lang.StringUtils.isNotEmpty(config.getLimitip())) {
			System.out.println("ip============>"+config.getLimitip());
			List<String> list = Arrays.asList(config.getLimitip().split(","));
			System.out.println("listIP:"+list);
			String ip = IpAddrUtil.getIpAddr(request);
			System.out.println("ip:"+ip);
			if (!list.contains(ip)) {
				throw new BussinessException("10009", "ip地址校验失败"+ip);
			}
		}
	}
	
}

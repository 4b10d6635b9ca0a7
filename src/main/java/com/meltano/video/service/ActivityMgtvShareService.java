/*
 * Validates calls to a share-and-subscribe activity and records who joined, daily rankings and
 * winners. The check methods run a fixed sequence of tests: cpid/spid present, activity type and
 * end time from the config, timestamp, an MD5 signature keyed by the cp/sp password, then a mobile
 * check. Any failing test throws BussinessException with a code. giveActive decrypts the sharer,
 * confirms the sharer has an order, runs the queryVip eligibility tests, then joinActive stores a
 * share row under an activity day that rolls over at 16:00. queryRank and queryRecord read rows
 * for a day and mask user ids, and queryRecord builds the winner list once per day behind a Redis
 * counter and texts each winner.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.ActivityMgtvShareBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.UserPrizeBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveMgtvShareDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.IpAddrUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.UsermobUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class ActivityMgtvShareService {

	/**
	 * Every caught exception in this class that is logged goes through this logger named "ERROR".
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");	

	@Autowired
	private RedisService redisService;
	@Autowired
	private ComonService comonService;
	@Autowired
	private CpSpDao cpSpDao;
	@Autowired
	private MobService mobService;	
	private static final int multiple = 10000;
	
	@Autowired
	private ActiveMgtvShareDao activeDao;
	
	/**
	 * A missing or empty value gives 0. Any failure, including a non-numeric value that makes
	 * parseLong throw, is logged and also gives 0, so callers cannot tell absence from error.
	 */
	public long getRedis(String key) throws BussinessException {
		try {
			String count=redisService.get(key);
			System.out.println(key+":"+count);
			if(StringUtils.isEmpty(count)) {
				return 0;
			}
			return Long.parseLong(count);
		}catch(Exception e) {
			ErrorLOGGER.error("",e);
			return 0;
		}
	}
	
	/**
	 * Failures are logged and swallowed, so callers never see an exception here despite the throws
	 * clause.
	 */
	public void setRedis(String key,String value) throws BussinessException {
		try {
			redisService.add(key, value);
			System.out.println(key+":"+value);
		}catch(Exception e) {
			ErrorLOGGER.error("",e);
		}		
	}
	
	/**
	 * The lifetime argument is 86400*100 seconds, that is 8,640,000 seconds or 100 days. Returns
	 * the incremented count, or 0 when Redis fails; insertPrize proceeds only when this is 1 or
	 * less.
	 */
	public long addRedis(String key) {
		try {
			long count=redisService.incrAdd(key,86400*100L);
			System.out.println(key+":"+count);
			return count;
		}catch(Exception e) {
			ErrorLOGGER.error("",e);
			return 0;
		}	
	}
	
	/**
	 * Calls incrBack with the same 100-day lifetime as addRedis and returns its result, or 0 on
	 * failure.
	 */
	public long backRedis(String key) throws BussinessException {
		try {
			long count=redisService.incrBack(key,86400*100L);
			System.out.println(key+":"+count);
			return count;
		}catch(Exception e) {
			ErrorLOGGER.error("",e);
			return 0;
		}	
	}
	

	/**
	 * MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first difference. A
	 * null on either side returns false, so a missing signature never matches.
	 */
	private static boolean signEquals(String expected, String actual) {
		if (expected == null || actual == null) {
			return false;
		}
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), actual.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The expected sign is MD5 of userid + activetype + pwd + timestamp joined with no separators.
	 * For example, userid "u1", activetype "A", pwd "p" and timestamp "123" hash the string
	 * "u1Ap123". pwd comes from the CpSp row for the request's cpid/spid, and a mismatch throws
	 * 9054.
	 */
	public void checkSign(VipInfo activityInfo) throws BussinessException {
		CpSpBean cpSpBean = cpSpDao.getCpSp(activityInfo.getCpid(), activityInfo.getSpid());
		String pwd = cpSpBean.getPwd();
		String localSign = MD5.MD5Encode(activityInfo.getUserid()+activityInfo.getActivetype()+pwd+activityInfo.getTimestamp());		
		if(!signEquals(localSign, activityInfo.getSignature())) {
			throw new BussinessException("9054", "signature校验失败");		
		}
	}
	
	/**
	 * cpid/spid presence is checked before checkSign looks up the CpSp row. The checks run in this
	 * order: config match, timestamp, non-empty signature, then the signature itself.
	 */
	public void checkVipQuery(VipInfo activityInfo,ActivityLimitConfig config) throws BussinessException {
		checkCpidspid(activityInfo);
		checkAiqy20(activityInfo,config);
		comonService.checkTimestamp(activityInfo.getTimestamp());
		
		String signature = activityInfo.getSignature();
		if (StringUtils.isEmpty(signature)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		
		checkSign(activityInfo);
		// The mobile check runs only when a userid is supplied.
		if(!StringUtils.isEmpty(activityInfo.getUserid()))
		mobService.checkVipMob(activityInfo);
	}
	
	/**
	 * Same sequence as checkVipQuery, but there is no config or mobile check. The sign here is MD5
	 * of activetype + pwd + timestamp, with no userid.
	 */
	public void checkQueryRank(VipInfo activityInfo) throws BussinessException {
		checkCpidspid(activityInfo);
		comonService.checkTimestamp(activityInfo.getTimestamp());
		
		String signature = activityInfo.getSignature();
		if (StringUtils.isEmpty(signature)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		
		CpSpBean cpSpBean = cpSpDao.getCpSp(activityInfo.getCpid(), activityInfo.getSpid());
		String pwd = cpSpBean.getPwd();
		String localSign = MD5.MD5Encode(activityInfo.getActivetype()+pwd+activityInfo.getTimestamp());		
		if(!signEquals(localSign, activityInfo.getSignature())) {
			throw new BussinessException("9054", "signature校验失败");		
		}
	}
	/**
	 * Signature built like checkQueryRank (activetype + pwd + timestamp). This overload always
	 * finishes with the mobile check.
	 */
	public void checkVipQuery(VipInfo activityInfo) throws BussinessException {
		checkCpidspid(activityInfo);
		comonService.checkTimestamp(activityInfo.getTimestamp());
		
		String signature = activityInfo.getSignature();
		if (StringUtils.isEmpty(signature)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		
		CpSpBean cpSpBean = cpSpDao.getCpSp(activityInfo.getCpid(), activityInfo.getSpid());
		String pwd = cpSpBean.getPwd();
		String localSign = MD5.MD5Encode(activityInfo.getActivetype()+pwd+activityInfo.getTimestamp());		
		if(!signEquals(localSign, activityInfo.getSignature())) {
			throw new BussinessException("9054", "signature校验失败");		
		}
		mobService.checkVipMob(activityInfo);
	}
	/**
	 * The Redis concurrency guard runs first, so a request that later fails validation has already
	 * raised the per-user counter. Signature checking is delegated to
	 * comonService.checkQueryVipSign.
	 */
	public void checkVip(VipInfo activityInfo,ActivityLimitConfig config) throws BussinessException {
		checkRedis(activityInfo);
		checkCpidspid(activityInfo);
		checkAiqy20(activityInfo,config);
		comonService.checkTimestamp(activityInfo.getTimestamp());
		comonService.checkQueryVipSign(activityInfo);
		mobService.checkVipMob(activityInfo);
	}
	
	public void checkCpidspid(VipInfo activityInfo) throws BussinessException {
		// Runs before any DAO lookup keyed by cpid/spid; an empty value for either throws 9054.
		if (StringUtils.isEmpty(activityInfo.getCpid())||StringUtils.isEmpty(activityInfo.getSpid())){
			throw new BussinessException("9054", "cpid/spid不能为空");
		}
	}
	
	/**
	 * 关联订购信息
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public void giveActive(VipInfo activityInfo,ActivityLimitConfig config) throws BussinessException {
		String result = "";	
		String userval = "";
		try{
			// Any decryption failure becomes 9056. The encrypted value is not kept past this
			// point.
			userval = AESUtil.decrypt(activityInfo.getUserval(), "AES_KEY_PLACEHOLDER");
		}catch (Exception e){
			throw new BussinessException("9056", "userval解密错误");
		}
		
		// The decrypted value must pass UsermobUtil.isValid, otherwise 9055 is thrown.
		if(!UsermobUtil.isValid(userval)) {
			throw new BussinessException("9055", "userval不正确");
		}
		// The sharer needs at least one order relation for this cp/sp; zero or a negative count
		// throws 9082.
		int count = activeDao.getShareOrderRelation(userval, activityInfo.getCpid(), activityInfo.getSpid());
		if(count<=0) {
			throw new BussinessException("9082", "分享用户未订购该产品");
		}
		// joinActive later stores this decrypted value as the sharer.
		activityInfo.setUserval(userval);
		//userval解密后再校验，自己分享给自己才能被识别
		this.queryVip(activityInfo, config);
		// Only cpid "mangtv16" with spid "1006" can join. Any other pair passes every check above
		// and still gets 9088, with no row inserted.
		if("mangtv16".equals(activityInfo.getCpid())&&"1006".equals(activityInfo.getSpid())) {
			joinActive(activityInfo);
			System.out.println("JoinInfo="+ JSON.toJSONString(activityInfo));
		}else {
			throw new BussinessException("9088","该cp暂未开放");
		}
	
	}
		
	/**
	 * 参与芒果市场活动
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public void joinActive(VipInfo activityInfo) throws BussinessException {
		// One participation is allowed per userid, cpid, spid and activetype; an existing row
		// throws 8089.
		int joincount = activeDao.getShareActive(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid(),activityInfo.getActivetype());
		if(joincount>0) {
			throw new BussinessException("8089", "已参加活动");
		}	
		try {
			// The activity day is today's yyyyMMdd date until 16:00:00 local time, then
			// tomorrow's. A request at 15:59 counts for today; one at 16:01 counts for the next
			// day.
			SimpleDateFormat smf = new SimpleDateFormat("yyyyMMdd");	
			String activetime = smf.format(new Date());
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(activetime+"160000").getTime()<System.currentTimeMillis()) {
				Date sDate = new Date();
		        Calendar c = Calendar.getInstance();
		        c.setTime(sDate);
		        //用Calendar的add方法，第一个参数为增加的单位（注意是int类型的常量），月份用MONTH, 年用YEAR，日用DATE
		        //第二个参数为 要增加的数
		        c.add(Calendar.DATE, 1);
		        //增加一天后日期
		        sDate = c.getTime();
		        System.out.println("Date结束日期+1 "+smf.format(sDate)); 	  
		        activetime = smf.format(sDate);
			}
			// Any exception here, including a DAO failure, is logged and rethrown as 6088.
			activeDao.insertShare(activityInfo.getUserid(), activityInfo.getUserval(),activetime,activityInfo.getCpid(),activityInfo.getSpid(),activityInfo.getActivetype());
			return ;
		}catch(Exception e) {	
			ErrorLOGGER.error("处理异常"+e.getMessage());
			throw new BussinessException("6088", "处理异常");
		}
	
	}
	
	/**
	 * 查询当前活动排行榜
	 * @param vipInfo
	 * @return
	 */
	public Map<String,Object> queryRank(VipInfo vipInfo,ActivityLimitConfig config) throws BussinessException{
		// Uses the same 16:00 rollover as joinActive. If time parsing fails, the error is logged
		// and today's date is kept.
		Map<String,Object> result = new HashMap<String,Object>();
		SimpleDateFormat smf = new SimpleDateFormat("yyyyMMdd");			
		String activetime = smf.format(new Date());
		try {		
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(activetime+"160000").getTime()<System.currentTimeMillis()) {
				Date sDate = new Date();
		        Calendar c = Calendar.getInstance();
		        c.setTime(sDate);
		        //用Calendar的add方法，第一个参数为增加的单位（注意是int类型的常量），月份用MONTH, 年用YEAR，日用DATE
		        //第二个参数为 要增加的数
		        c.add(Calendar.DATE, 1);
		        //增加一天后日期
		        sDate = c.getTime();
		        System.out.println("Date结束日期+1 "+smf.format(sDate)); 	  
		        activetime = smf.format(sDate);
			}
		}catch(Exception e) {
			ErrorLOGGER.error("时间解析异常"+e.getMessage());
		}
		// Rank rows are selected by day only, while the join count also filters by the caller's
		// cpid/spid.
		List<ActivityMgtvShareBean> beans = activeDao.getRankNow(activetime);
		int joincount = activeDao.getJoinCount(vipInfo.getCpid(),vipInfo.getSpid(),activetime);
		String rank="";
		result.put("joincount", joincount);	
		// The caller's rank is matched against the unmasked userid, so the match must happen
		// before the masking below overwrites it.
		for(ActivityMgtvShareBean bean:beans) {
		if(!StringUtils.isEmpty(vipInfo.getUserid())&&vipInfo.getUserid().equals(bean.getUserid()))
		{
			rank=bean.getRank();
		}
		// Keeps characters 0–2 and 7–10, so "abcdefghijk" becomes "abc****hijk". Every userid must
		// have at least 11 characters, or substring throws.
		bean.setUserid(bean.getUserid().substring(0,3)+"****"+bean.getUserid().substring(7,11));
		}	
		result.put("ranks", beans);
		// userrank is present only when the caller's userid matched a rank row.
		if(!StringUtils.isEmpty(rank))
		result.put("userrank", rank);
		
		return result;
	}
	
	
	/**
	 * 查询生成获奖名单
	 * @param vipInfo
	 * @return
	 */
	public String queryRecord(VipInfo vipInfo) throws BussinessException{
		// After 16:00, if getTodayCount returns zero, winners are generated for today's date. This
		// is not the next-day date that joinActive uses after 16:00. Any failure during generation
		// becomes 8099.
		List<ActivityMgtvShareBean> beans = new ArrayList<ActivityMgtvShareBean>();
		try {
			SimpleDateFormat smf = new SimpleDateFormat("yyyyMMdd");			
			String activetime = smf.format(new Date());
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(activetime+"160000").getTime()<System.currentTimeMillis()) {
				int size = activeDao.getTodayCount();
				if(size<=0) {
					insertPrize(vipInfo,activetime);	
				}
			}
		}catch(Exception e) {
			ErrorLOGGER.error("生成获奖名单异常"+e.getMessage());	
			throw new BussinessException("8099", "获奖名单暂未公布");	
		}
		// The prize list is returned as JSON with masked ids. A null or empty list throws 8099.
		beans = activeDao.getPrize();	
		if(beans!=null&&beans.size()>0) {
			for(ActivityMgtvShareBean bean:beans) {								
				bean.setUserid(bean.getUserid().substring(0,3)+"****"+bean.getUserid().substring(7,11));			
			}		
			return JSON.toJSONString(beans);
		}else {	
			throw new BussinessException("8099", "获奖名单暂未公布");	
		}

	}
	
	//生成获奖名单
	public void insertPrize(VipInfo vipInfo,String activetime) {
		// The counter is keyed by activetype and day, so only the first caller, which gets count
		// 1, generates the list. Concurrent or later callers return at once.
		long count = addRedis("joinMgtvSharePrize"+"_"+vipInfo.getActivetype()+"_"+activetime);
		if(count>1L) {
			return;
		}

		List<ActivityMgtvShareBean> beanList = activeDao.getTodayRank(activetime);
		System.out.println("生成今日中奖名单"+JSON.toJSONString(beanList));
		// Each rank row is inserted as a winner. Its SMS template has "#userid#" replaced by the
		// masked id, and the text is sent to the unmasked userid. The send result is ignored.
		for(ActivityMgtvShareBean bean:beanList) {
			activeDao.insertRank(bean.getUserid(),bean.getRank(),bean.getPrize(),bean.getActivetime(),bean.getCount());
			String content = bean.getContent().replace("#userid#", bean.getUserid().substring(0,3)+"****"+bean.getUserid().substring(7,11));
			sendSMS(bean.getUserid(),content);
		}
	}
	/**
	 * The timestamp is in whole seconds. The userid is DES-encoded with key, and the sign is the
	 * lowercased SHA of smsid + usermob + timestamp + content + key. The sign is computed on the
	 * raw values before URL-encoding, so the encoding must come after it. Returns the response
	 * body, or null on any exception.
	 */
	private static String sendSMS(String userid,String content) {
		try {
			String smsid = "SMS_ID_PLACEHOLDER";
			String key = "SMS_KEY_PLACEHOLDER";
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String usermob = DesUtil.encode(userid, key);
			String sign = SHAUtil.shaEncode(smsid + usermob + timestamp + content + key).toLowerCase();
			usermob = URLEncoder.encode(usermob, "utf-8");
			content = URLEncoder.encode(content, "utf-8");
			String url = "http://203.0.113.10/smsbusi/sms/send?userid=" + usermob + "&smsid=" + smsid + "&timestamp="
					+ timestamp + "&sign=" + sign + "&content=" + content;
			String resp = URLUtil.get(url);
			System.out.println(url + "," + resp);
			System.out.println(resp);
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The request's activetype must equal the config's, or 9083 is thrown. The end time is parsed
	 * as yyyyMMddHHmmss: a past end throws 9083 "ended", and an unparsable one is logged and
	 * throws 9083 "invalid".
	 */
	public void checkAiqy20(VipInfo vipInfo,ActivityLimitConfig config) throws BussinessException {
		String activetype = config.getActivetype();
		String activeend = config.getActiveendtime();
		
		//活动码不匹配
		if(!activetype.equals(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "该活动无效");		
		}
		
		//校验活动截止时间
		try {
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(activeend).getTime()<System.currentTimeMillis()) {
				throw new BussinessException("9083", "该活动已经结束");
			}
		}catch(Exception e) {
			// BussinessException is rethrown unchanged so its "ended" message survives the generic
			// catch.
			if(e instanceof BussinessException) {
				throw (BussinessException)e;
			}else {
				ErrorLOGGER.error("",e);
				throw new BussinessException("9083", "该活动无效");
			}	
		}
	}
	
	public void queryVip(VipInfo activityInfo,ActivityLimitConfig config) throws BussinessException {
		config.getActivetype();
		String activeend = config.getActiveendtime();
		
		//校验是否已经参加过活动
		int joincount = activeDao.getShareActive(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid(),activityInfo.getActivetype());
		if(joincount>0) {		
			throw new BussinessException("6081", "已参与活动");
		}
		
		//校验是否自己分享给自己
		if(activityInfo.getUserval().equals(activityInfo.getUserid())) {
			throw new BussinessException("6082", "分享人与订购人不能一致");
		}
		
		//校验首次订购时间是否在活动期间内
		String orderid = activeDao.getOrderRelation(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
		if(orderid==null) {
			throw new BussinessException("6082", "用户不具备活动资格");
		}
		try {
			String ordertime = orderid.substring(0,8);
			System.out.println("第一次订购时间"+ordertime);
			SimpleDateFormat smf = new SimpleDateFormat("yyyyMMdd");	
			//在有效日期内、有一次有效订购时间在时间段内
			if(smf.parse(ordertime).getTime()<smf.parse("20200901").getTime()||
			smf.parse(ordertime).getTime()>smf.parse(activeend).getTime()){
				throw new BussinessException("8088", "非新用户不具备活动资格");
			}
		}catch(Exception e) {
			if(e instanceof BussinessException) {
				throw (BussinessException)e;
			}else {
				// Any non-business failure, such as an orderid shorter than eight characters or an
				// unparsable date, is only logged, and the method returns normally.
				ErrorLOGGER.error("",e);
			}	
		}
	
	}
	
	public void queryPrize(VipInfo activityInfo) throws BussinessException {
		// 6083 when the user has no prize rows.
		int joincount = activeDao.getPrizeCount(activityInfo.getUserid());
		if(joincount==0) {		
			throw new BussinessException("6083", "您未中奖哦！");
		}
	}
	
	
	/**
	 * 保存用户领奖信息
	 * @param activityInfo
	 * @return
	 * @throws BussinessException
	 */
	public String savePrize(UserPrizeBean activityInfo) throws BussinessException {
		int joincount = activeDao.getPrizeCount(activityInfo.getUserid());
		if(joincount==0) {		
			throw new BussinessException("6083", "您未中奖哦！");
		}	
		try {
			// getSavePrize returning null is treated as already registered (6086). Otherwise name,
			// address and phone are saved against that id, and the DAO result is returned as a
			// string.
			String id = activeDao.getSavePrize(activityInfo.getUserid());
			if(id==null) {
				throw new BussinessException("6086", "您已登记中奖信息！");
			}
			return activeDao.savePrize(activityInfo.getUsername(),activityInfo.getAddress(),activityInfo.getPhone(),id)+"";
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof BussinessException) {
				String resultcode = ((BussinessException) e).getCode();
				String errorinfo = e.getMessage();
				throw new BussinessException(resultcode,errorinfo);
			}else {
				throw new BussinessException("6084", "保存用户领奖信息异常");	
			}		
		}	
	}

	//阻拦并发请求
	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		try {
			// The key combines activetype and userid. The first request gets 1, and every later
			// one gets 8001. A Redis failure is only logged, and the request continues.
			long count = redisService.incr("joinMgtvShare"+"_"+vipInfo.getActivetype()+"_"+vipInfo.getUserid());
			if(count>1L) {
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		}catch(Exception e) {
			if(e instanceof BussinessException) {
				throw (BussinessException)e;
			}else {
				ErrorLOGGER.error("",e);
			}
		}	
	}
	
	public void checkIp(ActivityLimitConfig config) throws BussinessException {
		// Must run on a thread bound to a servlet request, since the attributes are read without a
		// null check.
		ServletRequestAttributes attributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		// An empty limitip lets any address through. Otherwise the list is split on commas without
		// trimming, and the client IP must equal one entry exactly, or 10009 is thrown with the IP
		// appended.
		if (org.apache.commons.lang.StringUtils.isNotEmpty(config.getLimitip())) {			
			System.out.println("ip============>"+config.getLimitip());	
			List<String> list = Arrays.asList(config.getLimitip().split(","));
			System.out.println("listIP:"+list);
			String ip=IpAddrUtil.getIpAddr(request);
			System.out.println("ip:"+ip);
			if(!list.contains(ip)) {
				throw new BussinessException("10009","ip地址校验失败"+ip);
			}

		}

	}
	
	
}

/*
 * Runs a capped giveaway of VIP memberships. The check methods reject a request by activity type,
 * hour of day, daily and overall quota, user eligibility and prior participation. giveVip records
 * the join, bumps the Redis counters, calls the VIP grant and texts the user. Quotas are counted
 * both in Redis, under the key prefix plus a yyyyMMdd date or "total", and in the database, and a
 * check fails when either count reaches the limit. giveVip does no checks of its own, so checkVip
 * or checkVipQuery must pass first.
 */
package com.meltano.video.service;

import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveMango3Dao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.VipChangeUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VipMango3Service {
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	
	/**
	 * checkMango3 rejects any request whose activetype differs from this value, with code 9083.
	 */
	private static String activetype = "29";
	
	//活动计数的redis键前缀
	private static String key = "joinvip_2020mango_3_";
	
	private static String vipid = "21591";//vip标识
	private static String vippwd = "VIP_PASSWORD_PLACEHOLDER";//开通vip秘钥
	/**
	 * Prefix plus userid forms the order id, so each user always maps to the same order id.
	 */
	private static String orderid_p = "2020mango3_";//订单号前缀

	/**
	 * setDay and setTotal are the daily and overall caps; a check rejects once a count is greater
	 * than or equal to them.
	 */
	private static int setDay = 400;
	private static int setTotal = 8000;
	
	@Autowired
	private RedisService redisService;
	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	@Autowired
	private ActivityConfigService activityService;
	@Autowired
	private ActiveMango3Dao activeDao;
	@Autowired
	VipChangeUtil vipChangeUtil;
	
	public void addRedis(VipInfo vipInfo) throws BussinessException {
		try {
			String key1 = key + new SimpleDateFormat("yyyyMMdd").format(new Date());
			// The daily key lives 172800 s (two days) and the total key 31536000 s (365 days), so
			// yesterday's counter expires on its own.
			long count = redisService.incrAdd(key1, 172_800l);
			System.out.println(key1 + ":" + count);
			String key2 = key + "total";
			long count2 = redisService.incrAdd(key2, 31_536_000l);
			System.out.println(key2 + ":" + count2);
		} catch (Exception e) {
			// Failures are only logged, so the grant goes ahead even if the counters were not
			// increased.
			ErrorLOGGER.error("",e);
		}
	}
	
	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		try {
			// Key is "joinvip_" + activetype + "_" + userid: the first call returns 1 and passes,
			// and a second call while the key exists returns 2 and is rejected with 8001.
			long count = redisService.incr("joinvip_"+vipInfo.getActivetype() + "_" + vipInfo.getUserid());
			if (count > 1) {
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw e;
			}
			// A Redis failure is logged and the request is let through.
			ErrorLOGGER.error("",e);
		}
	}
	
	public void checkRedisCount(VipInfo vipInfo) throws BussinessException {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Requests before 10:00 server local time are refused.
		if (hour < 10) {
			throw new BussinessException("8701", "本次活动上午10点才开始，请上午10点再来领取");
		}
		String countDay = redisService.get(key + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		if (countDay != null) {
			int count = 0;
			try {
				// An unparsable value leaves count at 0, so the database check below decides.
				count = Integer.parseInt(countDay);
			} catch (Exception e) {}
			if (count >= setDay) {
				throw new BussinessException("8702", "本次活动当天已结束，请次日上午10点再来领取");
			}
		}
		
		// The database count is checked even when Redis passed; for example Redis at 399 and
		// database at 400 still rejects with 8702.
		int curDay = activeDao.queryVipCountCurDay();
		if (curDay >= setDay) {
			throw new BussinessException("8702", "本次活动当天已结束，请次日上午10点再来领取");
		}
		
		String countTotal = redisService.get(key + "total");
		if (countTotal != null) {
			int count = 0;
			try {
				count = Integer.parseInt(countTotal);
			} catch (Exception e) {}
			if (count >= setTotal) {
				throw new BussinessException("8703", "本次活动已结束，请期待下次活动");
			}
		}

		int total = activeDao.queryVipCountTotal();
		if (total >= setTotal) {
			throw new BussinessException("8703", "本次活动已结束，请期待下次活动");
		}
	}
	
	public void checkJoinActive(VipInfo vipInfo) throws BussinessException {
		try {
			// Any row found here excludes the user outright.
			int count = activeDao.queryOrderRelation16(vipInfo.getUserid());
			if (count > 0) {
				throw new BussinessException("8704", "您不在本次活动范围内，请期待下次活动");
			}
			// The first seven characters of userid must match a header row, or else the user must
			// appear in the XHZW lookup. A userid shorter than seven characters throws
			// StringIndexOutOfBoundsException, which is logged and propagated.
			int headerCount = activeDao.queryHeader(vipInfo.getUserid().substring(0, 7));
			if (headerCount < 1) {
				int xhzwCount = activeDao.queryXHZW(vipInfo.getUserid());
				if (xhzwCount < 1) {
					throw new BussinessException("8705", "您不在本次活动范围内，请期待下次活动");
				}
			}
		} catch (Exception e) {
			// BussinessException passes through unchanged; other runtime exceptions are logged and
			// rethrown.
			if (e instanceof BussinessException) {
				throw (BussinessException)e;
			} else {
				ErrorLOGGER.error("", e);
				throw e;
			}
		}
	}
	
	public void checkJoinVip(VipInfo vipInfo) throws BussinessException {
		// Any existing join record for the user rejects with 8706.
		int joincount = activeDao.getJoinRecord(vipInfo.getUserid());
		if (joincount > 0) {
			throw new BussinessException("8706", "您已经参与过本次活动，不能重复参与");
		}
	}
	
	public void checkMango3(VipInfo vipInfo) throws BussinessException {
		if (!activetype.equals(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "无效活动");
		}
	}
	
	public Map<String, String> queryCount(VipInfo vipInfo) throws BussinessException {
		Map<String, String> map = new HashMap<>();
		// Each figure is the larger of the Redis and database counts, and a missing key counts as
		// 0. For example, Redis "5" and database 7 give curday "7". Unlike checkRedisCount, a
		// non-numeric Redis value throws here.
		String countDay = redisService.get(key + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		if (countDay == null) {
			countDay = "0";
		}
		String countTotal = redisService.get(key + "total");
		if (countTotal == null) {
			countTotal = "0";
		}
		
		int curDay = activeDao.queryVipCountCurDay();
		if (curDay > Integer.parseInt(countDay)) {
			countDay = curDay + "";
		}
		int total = activeDao.queryVipCountTotal();
		if (total > Integer.parseInt(countTotal)) {
			countTotal = total + "";
		}
		
		map.put("curday", countDay);
		map.put("curtotal", countTotal);
		map.put("setday", setDay + "");
		map.put("settotal", setTotal + "");
		
		return map;
	}
	
	//查询入口
	public void refresh(VipInfo vipInfo) throws BussinessException {
		//活动验证
		checkMango3(vipInfo);
		
		//参数验证
		comonService.checkTimestamp(vipInfo.getTimestamp());
		
		//判断活动形式
		activityService.checkActivity(vipInfo);
	}
	//验证查询
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException {
		//活动验证
		checkMango3(vipInfo);
		
		//参数验证
		comonService.checkTimestamp(vipInfo.getTimestamp());
		
		//判断活动形式
		activityService.checkActivity(vipInfo);
		
		//验证sign
		comonService.checkQueryVipSign(vipInfo);
		
		//用户手机号验证
		mobService.checkVipMob(vipInfo);
		
		//验证活动人数
		checkRedisCount(vipInfo);
		
		//用户是否满足活动条件
		checkJoinActive(vipInfo);
		
		//用户是否参与当前活动
		checkJoinVip(vipInfo);
	}
	
	
	//领取验证
	public void checkVip(VipInfo vipInfo) throws BussinessException {
		//并发验证
		checkRedis(vipInfo);
		
		//活动验证
		checkMango3(vipInfo);
		
		//参数验证
		comonService.checkTimestamp(vipInfo.getTimestamp());
		
		//判断活动形式
		activityService.checkActivity(vipInfo);
		
		//验证sign
		comonService.checkQueryVipSign(vipInfo);
		
		//用户手机号验证
		mobService.checkVipMob(vipInfo);
		
		//验证活动人数
		checkRedisCount(vipInfo);
		
		//用户是否满足活动条件
		checkJoinActive(vipInfo);
		
		//用户是否参与当前活动
		checkJoinVip(vipInfo);
	}
	
	//开通VIP
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		//参与活动记录
		String orderid = orderid_p+activityInfo.getUserid();//订单号绑定
		// A join row is written before the grant. Zero rows inserted ends in 8707.
		int insertCount = activeDao.insert(activityInfo.getUserid(), activityInfo.getActivetype(), vipid, "1", orderid);
		if (insertCount > 0) {
			try {
				addRedis(activityInfo);
				//调用vip赠送接口
				vipChangeUtil.getVip(vipid, activityInfo.getUserid(), activityInfo.getActivetype(), vippwd, "4", activityInfo.getUserid(), orderid,null,activityInfo.getType()+"");
			} catch (BussinessException e) {
				// addRedis swallows its own errors, so this exception comes from getVip. The join
				// row is deleted and both counters are decremented with the same lifetimes to undo
				// the join. Code 9060 maps to 8708 and any other code to 8707.
				String code = e.getCode();
				activeDao.deleteJoining(activityInfo.getUserid());
				redisService.incrBack(key + new SimpleDateFormat("yyyyMMdd").format(new Date()), 172_800l);
				redisService.incrBack(key + "total", 31_536_000l);
				if ("9060".equals(code)) {
					throw new BussinessException("8708","活动会员领取达到限额");
				} else {
					throw new BussinessException("8707","会员领取失败，请稍后再试");
				}
			}
			//开通成功后更新活动记录
			activeDao.joinSucceed(activityInfo.getUserid(), "0");
			//发送短信
			try {
				// The SMS goes out only when this count is 0. Any error is printed and ignored,
				// since the grant has already succeeded.
				int count15 = activeDao.queryOrderRelation15(activityInfo.getUserid());
				if (count15 <= 0) {
					String smsid = "SMS_ID_PLACEHOLDER";
					String pwd ="SMS_KEY_PLACEHOLDER";
					String url = "http://203.0.113.10/smsbusi/sms/send";
					String content = "【示例通信】"+activityInfo.getUserid()+"，您已成功领取3天芒果TV VIP会员。现在订购示例视频芒果TV定向流量包月，还可免流看视频，快来点击订购吧  https://promo.example/mg15hd20";
					sendSMS(url, smsid, pwd, activityInfo.getUserid(), content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			throw new BussinessException("8707","会员领取失败，请稍后再试");
		}
	}

	/**
	 * The mobile number is DES-encoded with key. The sign is the lowercase SHA digest of smsid,
	 * the encoded userid, the timestamp in seconds, the raw content and the key. Returns the
	 * response body, or null on any exception.
	 */
	private String sendSMS(String dealurl, String smsid, String key, String usermob, String content) {
		try {
			String timestamp = System.currentTimeMillis() / 1_000l + "";
			String userid = DesUtil.encode(usermob, key);
			String sign = SHAUtil.shaEncode(smsid + userid + timestamp + content + key).toLowerCase();
			// URL encoding happens after signing, because the signature covers the unencoded
			// values.
			userid = URLEncoder.encode(userid, "utf-8");
			content = URLEncoder.encode(content, "utf-8");
			String url = "?userid=" + userid + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign
					+ "&content=" + content;
			String resp = URLUtil.get(dealurl + url);
			System.out.println(url + "," + resp);
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

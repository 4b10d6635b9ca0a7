/*
 * Checks and fulfils PPTV membership claims. Requests pass a Redis-counter guard against repeated
 * submissions, an activity type and end-time check, timestamp, signature and mobile checks, and an
 * optional client-IP whitelist. giveVip then confirms the user has not claimed this month and
 * holds an order relation, reads the account for the cp/sp pair, and hands it to GetVipService.
 * Every attempt inside joinPptv is written to the database with its result code. The Redis helper
 * methods log failures and return 0 instead of throwing.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.UserPrizeBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivePptvDao;
import com.meltano.video.mapper.RaffleActivityConfigDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.util.IpUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class ActivityPptvService {

	/**
	 * Every exception swallowed in this class goes to this logger, named "ERROR".
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	@Autowired
	private RedisService redisService;
	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	@Autowired
	private GetVipService getVipService;
	private static final int multiple = 10000;// 倍数
	@Autowired
	private RaffleActivityConfigDao configDao;

	@Autowired
	private ActivePptvDao activeDao;

	/**
	 * Returns 0 for a missing key, an empty value, a value that is not numeric, or any Redis
	 * error, so callers cannot tell a zero count from a failure.
	 */
	public long getRedis(String key) throws BussinessException {
		try {
			String count = redisService.get(key);
			System.out.println(key + ":" + count);
			if (StringUtils.isEmpty(count)) {
				return 0;
			}
			return Long.parseLong(count);
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		return 0;
	}

	/**
	 * A failed write is only logged; the caller is not told.
	 */
	public void setRedis(String key, String value) throws BussinessException {
		try {
			redisService.add(key, value);
			System.out.println(key + ":" + value);
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
	}

	/**
	 * Increments through incrAdd, passing 8640000L as its second argument. It returns the new
	 * count, or 0 if Redis fails.
	 */
	public long addRedis(String key) throws BussinessException {
		try {
			long count = redisService.incrAdd(key, 8640000L);
			System.out.println(key + ":" + count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		return 0;
	}

	/**
	 * Same as addRedis but through incrBack, with the same second argument and the same 0 on
	 * error.
	 */
	public long backRedis(String key) throws BussinessException {
		try {
			long count = redisService.incrBack(key, 8640000L);
			System.out.println(key + ":" + count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		return 0;
	}

	/**
	 * This overload checks the activity type and end time but has no concurrency guard, so
	 * repeated calls are not counted.
	 */
	public void checkVipQuery(VipInfo vipInfo, ActivityLimitConfig config)
			throws BussinessException {
		checkPptv(vipInfo, config);
		// 时间戳校验
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 校验签名
		comonService.checkQueryVipSign(vipInfo);
		// 手机号
		mobService.checkVipMob(vipInfo);

	}

	public void checkVipQuery(VipInfo vipInfo) throws BussinessException {
		// 时间戳校验
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 校验签名
		comonService.checkQueryVipSign(vipInfo);
		// 手机号
		mobService.checkVipMob(vipInfo);
	}

	/**
	 * UserPrizeBean is passed where VipInfo is expected, so it shares the concurrency key built in
	 * checkRedis.
	 */
	public void checkVipQuery(UserPrizeBean vipInfo) throws BussinessException {
		// 验证是否存在并发
		checkRedis(vipInfo);
		// 时间戳校验
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 校验签名
		comonService.checkQueryVipSign(vipInfo);
		// 手机号
		mobService.checkVipMob(vipInfo);
	}

	/**
	 * The concurrency counter is bumped first, so a request that later fails a signature or
	 * timestamp check still uses up the key.
	 */
	public void checkVip(VipInfo vipInfo, ActivityLimitConfig config)
			throws BussinessException {
		// 验证是否存在并发
		checkRedis(vipInfo);
		// 判断是否在PPTV活动中
		checkPptv(vipInfo, config);
		// 时间戳校验
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 校验签名
		comonService.checkQueryVipSign(vipInfo);
		// 手机号
		mobService.checkVipMob(vipInfo);
	}

	/*
	 * 赠送的 pptv会员 根据订购关系赠送配置好的pptv会员 赠送后记录数据库
	 */
	public String giveVip(VipInfo activityInfo, ActivityLimitConfig config) throws BussinessException {
		// The method returns an empty string on success; any failure is a thrown exception.
		String result = "";
		// 校验用户是否满足领取资格
		queryVip(activityInfo);
		// cpid，spid 查询活动配置表，获取pptv会员账号和密码
		ActivityVipConfigBean configBean = activeDao.getActiveConfig(
				activityInfo.getCpid(), activityInfo.getSpid());
		// A config missing either vipid or vippwd is treated the same as no config at all.
		if (configBean != null && configBean.getVipid() != null
				&& configBean.getVippwd() != null) {
			// 领取pptv会员并记录赠送信息入库
			joinPptv(activityInfo, configBean);
			System.out.println("JoinInfo=" + JSON.toJSONString(activityInfo));
			return result;
		}
		throw new BussinessException("9088", "该cp暂未开放");
	}

	public void joinPptv(VipInfo activityInfo, ActivityVipConfigBean config)
			throws BussinessException {

		// Repeats queryVip's monthly check: a non-empty joincount of "0" counts as already claimed
		// this month.
		String joincount = activeDao.getJoinActive(activityInfo.getUserid(),
				activityInfo.getCpid(), activityInfo.getSpid(),
				activityInfo.getActivetype());
		if (!StringUtils.isEmpty(joincount) && joincount.equals("0")) {
			throw new BussinessException("6081", "本月已领取pptv会员");// 本月已领取
		}
		String errorinfo = "";
		String resultcode = "";
		// 获取用户所在省分
		String province = activeDao.getOrderProvince(activityInfo.getUserid(),
				activityInfo.getCpid(), activityInfo.getSpid());
		// The finally block writes an audit row on every path. The result code is "0" on success,
		// the BussinessException's own code, or "8000" for any other exception, and the exception
		// is then rethrown.
		try {

			// 领取
			getVipService.give(activityInfo, config.getVipid(),
					config.getVippwd());
			resultcode = "0";
			errorinfo = "成功";
		} catch (Exception e) {
			if (e instanceof BussinessException) {

				resultcode = ((BussinessException) e).getCode();
				errorinfo = e.getMessage();
				throw e;
			}
			resultcode = "8000";
			errorinfo = e.getMessage();
			throw e;
		} finally {
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(),
					activityInfo.getSpid(), activityInfo.getActivetype(),
					province, resultcode, errorinfo);
		}

	}

	/*
	 * 判断是否在pptv活动中
	 */
	public void checkPptv(VipInfo vipInfo, ActivityLimitConfig config)
			throws BussinessException {
		// The activity type and end time come from the caller's ActivityLimitConfig, not from the
		// database.
		String activetype = config.getActivetype();
		String activeend = config.getActiveendtime();
		// 活动类型
		if (!activetype.equals(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "该活动无效");
		}
		// 查询该活动是否过期，活动截至时间
		try {
			// The end time is parsed as yyyyMMddHHmmss in the JVM's default time zone. If parsing
			// fails, the error is only logged and the activity is treated as still running.
			if (new SimpleDateFormat("yyyyMMddHHmmss").parse(activeend).getTime() < System
					.currentTimeMillis()) {
				throw new BussinessException("9083", "该活动已经结束");
			}
		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			ErrorLOGGER.error("", e);
		}
	}

	/*
	 * 查询用户是否满足领取资格 pptv活动,限制当月领取 校验用户是否当月领取PPTV会员. RT01:用户本月未领取PPTV活动 RT02:用户当前有订购关系
	 */
	public void queryVip(VipInfo activityInfo) throws BussinessException {

		// Uses the same query and "0" test as joinPptv, but with its own message for the same code
		// 6081.
		String joincount = activeDao.getJoinActive(activityInfo.getUserid(),
				activityInfo.getCpid(), activityInfo.getSpid(),
				activityInfo.getActivetype());
		if (!StringUtils.isEmpty(joincount) && joincount.equals("0")) {
			throw new BussinessException("6081", "本月已领取该产品pptv会员");// 本月已领取
		}
		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(),
				activityInfo.getCpid(), activityInfo.getSpid());
		// 无订购关系不能领取pptv会员
		if (ordercount <= 0) {
			throw new BussinessException("6082", "用户不具备领取资格");// 校验未通过
		}
	}

	/*
	 * 查询用户pptv会员领取记录
	 */
	public String queryVipRecord(VipInfo activityInfo) throws BussinessException {
		List<VipInfo> list = activeDao.getJoinRecord(activityInfo.getUserid(),
				activityInfo.getCpid(), activityInfo.getSpid(),
				activityInfo.getActivetype());
		// A null or empty record list becomes error 6083; otherwise the list is returned as a JSON
		// array string.
		if (list == null || list.size() == 0) {
			throw new BussinessException("6083", "您未领取此产品的pp会员噢！");
		}
		return JSON.toJSONString(list);

	}

	public void checkRedis(VipInfo vipInfo) throws BussinessException {

		try {

			// The key joins cpid, spid and activetype without separators, then "_" and userid. The
			// first call gets 1 and passes; any later call on the same key gets more than 1 and is
			// refused with 8001. If Redis fails, the error is logged and the request goes through.
			long count = redisService.incr("joinPPtvVIp_" + vipInfo.getCpid()
					+ vipInfo.getSpid() + vipInfo.getActivetype() + "_"
					+ vipInfo.getUserid());
			if (count > 1) {
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw e;
			}
			ErrorLOGGER.error("", e);
		}

	}

	public void checkIp(ActivityLimitConfig config) throws BussinessException {
		// RequestContextHolder only holds attributes on a thread bound to an HTTP request, so this
		// must be called while a request is being served.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		if (org.apache.commons.lang.StringUtils.isNotEmpty(config.getLimitip())) {
			// Entries are split on commas without trimming, so an entry written with a space after
			// the comma never matches the client IP.
			List<String> list = Arrays.asList(config.getLimitip().split(","));
			System.out.println("listIP:" + list);
			String ip = IpUtil.getClientIpByReq(request);
			System.out.println("realip:" + ip);
			if (!list.contains(ip)) {
				throw new BussinessException("10009", "ip地址校验失败"
						+ ip);
			}
		}
	}
}

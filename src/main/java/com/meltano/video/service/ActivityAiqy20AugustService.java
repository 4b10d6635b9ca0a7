/*
 * Runs a one-entry-per-user prize draw for an activity, with Redis counters limiting how many
 * gifts are handed out. Requests are first checked by checkVip or one of the checkVipQuery
 * overloads: a per-user Redis lock, the activity type and end time, the timestamp, the signature
 * and caller permission. givePrize then checks eligibility and calls joinPrize. joinPrize reads
 * the awarded counter and per-gift counters, weights each gift by remaining stock over remaining
 * slots, and lets pay pick one. Every outcome, win or loss, is saved as a join record, which
 * queryPrize and savePrize later read back.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityGiftBean;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.UserPrizeBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveAiqy20AugustDao;
import com.meltano.video.mapper.RaffleActivityConfigDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.IpAddrUtil;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class ActivityAiqy20AugustService {

	/**
	 * Every caught failure in this class is logged through the logger named "ERROR".
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	@Autowired
	private RedisService redisService;

	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	/**
	 * Scale of the draw: a gift's percent times 10000 gives how many of the integers 1..10000 it
	 * covers, so a percent of 0.0125 covers 125 numbers.
	 */
	private final static int multiple = 10000;
	/**
	 * One shared generator serves both the shuffle and the number picked in pay.
	 */
	private final static SecureRandom RANDOM = new SecureRandom();
	@Autowired
	private RaffleActivityConfigDao configDao;
	@Autowired
	private ActiveAiqy20AugustDao activeDao;

	/**
	 * 获取redis
	 * 
	 * @param key
	 * @return
	 * @throws BussinessException
	 */

	public long getRedis(String key) throws BussinessException {
		// A missing or empty value reads as 0; a Redis error or an unparsable value fails the
		// request, so a failed read cannot pass for an unused counter.
		long count = 0;
		try {
			String res = redisService.get(key);
			System.out.println(key + ":" + res);
			if (StringUtils.isEmpty(res)) {
				return 0L;
			}
			return Long.parseLong(res);
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		throw new BussinessException("8000", "计数异常");

	}

	/**
	 * Unlike getRedis, a failure here is only logged, and the call returns normally.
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
	 * Returns the counter value that incrAdd reports after raising it, passing 8,640,000 as its
	 * second argument; a failure throws 8000, so a draw never goes on without a counted
	 * reservation.
	 */
	public long addRedis(String key) throws BussinessException {
		long res = 0;
		try {
			res = redisService.incrAdd(key, 86400 * 100L);
			System.out.println(key + ":" + res);
			return res;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		throw new BussinessException("8000", "计数异常");
	}
	
	/**
	 * Lowers a counter raised by addRedis; a failure is logged and 0 is returned instead of
	 * throwing, so the rollback in joinPrize still goes on to write its losing record.
	 */
	public long backRedis(String key) throws BussinessException {
		long res = 0;
		try {
			res = redisService.incrBack(key, 86400 * 100L);
			System.out.println(key + ":" + res);
			return res;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);
		}
		return res;
	}
	/**
	 * 查询活动验证
	 * 
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkVipQuery(VipInfo vipInfo, ActivityLimitConfig config) throws BussinessException {

		// 1、验证活动有效性
		checkAiqy20(vipInfo, config);
		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证签名
		comonService.checkQueryVipSign(vipInfo);
		// 验证调用权限
		mobService.checkVipMob(vipInfo);

	}

	/**
	 * Same checks as the overload above, but without the activity type and end-time check.
	 */
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException {

		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证签名
		comonService.checkQueryVipSign(vipInfo);
		// 验证调用权限
		mobService.checkVipMob(vipInfo);

	}

	/**
	 * The claim path locks on its own saveAugustraffle_ key built from activetype and userid; a
	 * count above 1 means another request raised the same key first.
	 */
	public void checkVipQuery(UserPrizeBean vipInfo) throws BussinessException {
		// 1、验证并发（抽奖的joinAugustraffle_ key已占用，领奖用自己的key）
		if (redisService.incr("saveAugustraffle_" + vipInfo.getActivetype() + "_" + vipInfo.getUserid()) > 1) {
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证签名
		comonService.checkQueryVipSign(vipInfo);
		// 验证调用权限
		mobService.checkVipMob(vipInfo);

	}

	/**
	 * 抽奖活动验证
	 * 
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkVip(VipInfo vipInfo, ActivityLimitConfig config) throws BussinessException {

		// 1、验证并发
		 checkRedis(vipInfo);
		// 1、验证活动有效性
		checkAiqy20(vipInfo, config);
		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证签名
		comonService.checkQueryVipSign(vipInfo);
		// 验证调用权限
		mobService.checkVipMob(vipInfo);

	}

	/**
	 * 给用户抽奖
	 * 
	 * @param activityInfo
	 * @return
	 * @throws BussinessException
	 */
	public String givePrize(VipInfo activityInfo, ActivityLimitConfig config) throws BussinessException {

		String result = "";
		// 验证用户是否能参与抽奖
		this.queryVip(activityInfo);
		// This check runs after queryVip, so a repeat or ineligible user gets 6081 or 6082 before
		// the cp/sp check.
		if (!"aiqy".equals(activityInfo.getCpid()) || !"1018".equals(activityInfo.getSpid())) {
			throw new BussinessException("9088", "该cp暂未开放");
		}
		result = joinPrize(activityInfo, config);
		System.out.println("JoinInfo=" + JSON.toJSONString(activityInfo));
		return result;
	}

	/**
	 * The rediskey counter is raised only when a gift is awarded, so count caps the number of
	 * gifts given, not the number of draws.
	 */
	public String joinPrize(VipInfo activityInfo, ActivityLimitConfig config) throws BussinessException {
		int count = config.getLimitcount();
		int joincount = activeDao.getJoinActive(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		// Checked again here because a concurrent request may have written its record after the
		// check in queryVip.
		if (joincount > 0) {
			throw new BussinessException("6081", "已参加活动");
		}
		// The province is stored with every join record this method writes.
		String province = activeDao.getOrderProvince(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid());
		// 获取抽奖次数
		long rediscount = this.getRedis(config.getRediskey());
		// Each losing outcome writes a record with prize text "未中奖" and code "5" before throwing
		// 6083, so the user cannot draw again.
		if (rediscount >= count) {
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
					activityInfo.getActivetype(), province, "未中奖", "5");
			throw new BussinessException("6083", "未中奖");
		}
		// A second cap, read from the database, applies the same limit.
		int vipcount = activeDao.getCount();
		if (vipcount >= count) {
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
					activityInfo.getActivetype(), province, "未中奖", "5");
			throw new BussinessException("6083", "未中奖");
		}

		int prizeid = 0;
		// 获取奖品设置
		List<ActivityGiftBean> prizes = configDao.getGiftConfig();
		try {
			float percent = 0;
			int realcount = 0;
			for (int i = 0; i < prizes.size(); i++) {
				ActivityGiftBean bean = prizes.get(i);
				long usecount = this.getRedis(config.getRediskey() + bean.getId());
				int prizecount = bean.getCount();
				if (usecount >= prizecount) {
					// A sold-out gift is removed and i is stepped back so the element shifted into
					// this index is still examined.
					prizes.remove(bean);
					i--;

				} else {
					prizecount = prizecount - (int) usecount;
					bean.setRealcount(prizecount);
					// Always true here, because the earlier check throws when rediscount >= count,
					// so realcount is at least 1 and the division is safe.
					if (rediscount < count) {
						realcount = (int) (count - rediscount);
						// Chance is remaining stock over remaining slots: with a limit of 1000,
						// 200 awarded, and a gift of 50 with 10 used, this is 40 / 800 = 0.05, or
						// 500 numbers out of 10000.
						percent = prizecount / (float) realcount;
						BigDecimal f1 = new BigDecimal(percent);
						try {
							// Rounded half up to 4 decimals, so multiplying by 10000 in pay yields
							// a whole count of numbers.
							bean.setPercent(f1.setScale(4, BigDecimal.ROUND_HALF_UP));
						} catch (Exception e) {
							ErrorLOGGER.info(e.getMessage() + "总数" + prizes + count + "百分比" + f1);
						}
					}

				}

			}
		} catch (Exception e) {
			// Any failure in the loop, including a BussinessException from getRedis, becomes 8000
			// with its message appended.
			throw new BussinessException("8000", "计算异常" + e.getMessage());
		}
		if (prizes.size() == 0 || prizes.isEmpty()) {
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
					activityInfo.getActivetype(), province, "未中奖", "5");
			throw new BussinessException("6083", "未中奖");
		}
		// pay returns 0 when the drawn number lands in no gift's range, which happens whenever the
		// percents sum to less than 1.
		prizeid = pay(prizes);
		if (prizeid <= 0) {
			activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
					activityInfo.getActivetype(), province, "未中奖", "5");
			throw new BussinessException("6083", "未中奖");
		}
		for (int i = 0; i < prizes.size(); i++) {
			ActivityGiftBean bean = prizes.get(i);
			if (bean.getId() == prizeid) {
				// The per-gift counter is raised before the win is saved; a value above the
				// configured count means concurrent requests took the last units, so this user
				// loses.
				long usecount = this.addRedis(config.getRediskey() + bean.getId());
				System.out.println("使用id" + prizeid + usecount);
				if (usecount > bean.getCount()) {
					activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
							activityInfo.getActivetype(), province, "未中奖", "5");
					throw new BussinessException("6083", "未中奖");
				}
				try {
					String id = (new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()))
							+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000));
					// The overall draw counter is raised before the win is saved, so a failed save
					// takes back both counters below.
					this.addRedis(config.getRediskey());
					// A win stores the prize name and the gift id as text, and the id is what the
					// caller receives.
					activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
							activityInfo.getActivetype(), province, (bean.getPrize()), (bean.getId() + ""));
					return bean.getId() + "";
				} catch (Exception e) {
					ErrorLOGGER.info(e.getMessage());
					// 还原
					this.backRedis(config.getRediskey() + bean.getId());
					this.backRedis(config.getRediskey());
					activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
							activityInfo.getActivetype(), province, "未中奖", "5");
					throw new BussinessException("6083", "未中奖");
				}
			}
		}
		// Reached only if no gift in the list carries the drawn id.
		activeDao.insert(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
				activityInfo.getActivetype(), province, "未中奖", "5");
		throw new BussinessException("6083", "未中奖");
	}

	/**
	 * 概率抽选
	 * 
	 * @param prizes
	 * @return
	 */
	public int pay(List<ActivityGiftBean> prizes) {
		// 对象列表转换成整数区间
		int lastScope = 0;
		// Shuffling changes which block of numbers each gift covers; the hits are then tested in
		// the HashMap's own order.
		Collections.shuffle(prizes, RANDOM);
		Map<Integer, int[]> prizeScopes = new HashMap<Integer, int[]>();
		Map<Integer, Integer> prizeQuantity = new HashMap<Integer, Integer>();
		for (ActivityGiftBean prize : prizes) {
			int prizeId = prize.getId();
			// Ranges are laid end to end: percents of 0.05 and 0.0125 give [1,500] and [501,625],
			// and numbers above the last range mean no prize.
			int currentScope = lastScope + prize.getPercent().multiply(new BigDecimal(multiple)).intValue();
			prizeScopes.put(prizeId, new int[] { lastScope + 1, currentScope });
			prizeQuantity.put(prizeId, prize.getRealcount());
			lastScope = currentScope;
		}
		// 随机一个1到最大值的随机数
		int luckyNumber = RANDOM.nextInt(multiple);
		// nextInt yields 0 to 9999; mapping 0 to 1 makes 1 twice as likely, and 10000 is never
		// drawn.
		if (luckyNumber == 0) {
			luckyNumber = luckyNumber + 1;
		}
		int luckyPrizeId = 0;
		if (null != prizeScopes && !prizeScopes.isEmpty()) {
			// 循环判断随机数是否在某个奖品的倍率范围内
			Set<Map.Entry<Integer, int[]>> entrySets = prizeScopes.entrySet();
			for (Map.Entry<Integer, int[]> entry : entrySets) {
				int prizeId = entry.getKey();
				// 如果命中此奖品，那么这个奖品被中奖 并退出循环
				if (luckyNumber >= entry.getValue()[0] && luckyNumber <= entry.getValue()[1]) {
					// 校验当前奖品是否还有剩余数量
					int currentPrizeQuantity = prizeQuantity.get(prizeId);
					// Gifts left in the list always have a positive realcount, so a hit normally
					// wins.
					if (currentPrizeQuantity > 0) {
						luckyPrizeId = prizeId;
						break;
					}
				}
			}
		}
		// 0 signals no prize to joinPrize.
		return luckyPrizeId;
	}

	/**
	 * 根据接口来验证活动是否可以参与
	 * 
	 * @param vipInfo
	 * @param config
	 * @throws BussinessException
	 */
	public void checkAiqy20(VipInfo vipInfo, ActivityLimitConfig config) throws BussinessException {

		String activetype = config.getActivetype();
		String activeend = config.getActiveendtime();
		// config.getActivetype() must not be null; the request's type must match it exactly.
		if (!activetype.equals(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "该活动无效");
		}
		try {
			// The end time must be in yyyyMMddHHmmss form. A missing or unparsable end time makes
			// the activity invalid.
			Date dd = new SimpleDateFormat("yyyyMMddHHmmss").parse(activeend);
			// An end time in the past yields "ended", which the catch below rethrows unchanged.
			if (dd.getTime() < System.currentTimeMillis()) {
				throw new BussinessException("9083", "该活动已经结束");
			}
		} catch (Exception e) {
			// The "ended" error is rethrown; any other failure is logged and answered as invalid.
			if (e instanceof BussinessException)
				throw (BussinessException) e;
			ErrorLOGGER.error("", e);
			throw new BussinessException("9083", "该活动无效");
		}

	}

	/**
	 * 验证可以参与抽奖
	 * 
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public void queryVip(VipInfo activityInfo) throws BussinessException {

		// 判断活动是否被参与
		int joincount = activeDao.getJoinActive(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		if (joincount > 0) {
			throw new BussinessException("6081", "已参与抽奖");
		}
		// 判断是否符合条件

		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid());
		// A user with no order relation for this cpid and spid is not eligible.
		if (ordercount <= 0) {
			throw new BussinessException("6082", "用户不具备抽奖资格");
		}

	}

	/**
	 * 用户查询中奖信息
	 * 
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public String queryPrize(VipInfo activityInfo) throws BussinessException {
		// 判断活动是否被参与
		int joincount = activeDao.getrealJoinActive(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		// No join record at all means the user never drew.
		if (joincount == 0) {
			throw new BussinessException("6083", "您未参与此次抽奖哦！");
		}

		String prize = activeDao.getPrize(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
				activityInfo.getActivetype());
		// A single loss, or two loss texts joined by a comma as getPrize may return, both count as
		// no win.
		if (("未中奖").equals(prize) || ("未中奖,未中奖").equals(prize)) {
			throw new BussinessException("6085", "您未中奖哦！");
		}
		return prize;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public void savePrize(UserPrizeBean activityInfo) throws BussinessException {
		int joincount = activeDao.getrealJoinActive(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		if (joincount == 0) {
			throw new BussinessException("6083", "您未参与此次抽奖哦！");
		}

		try {
			// 判断用户是否以前存在
			int count = activeDao.getSavePrize(activityInfo.getUserid());
			// Only one registration is allowed per userid, checked across all activities.
			if (count > 0) {
				throw new BussinessException("6086", "您已登记中奖信息！");
			}
			// The stored prize text from the join record is saved along with the contact details.
			String resultcode = activeDao.getPrize(activityInfo.getUserid(), activityInfo.getCpid(),
					activityInfo.getSpid(), activityInfo.getActivetype());
			activeDao.savePrize(activityInfo.getUserid(), activityInfo.getUsername(), activityInfo.getAddress(),
					activityInfo.getPhone(), resultcode);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Business errors are rethrown with the same code and message, and any other failure
			// becomes 6084.
			if (ex instanceof BussinessException) {
				String resultcode = ((BussinessException) ex).getCode();
				String errorinfo = ex.getMessage();
				throw new BussinessException(resultcode, errorinfo);
			} else {
				throw new BussinessException("6084", "保存用户领奖信息异常");
			}

		}
	}

	/**
	 * 验证是否并发
	 * 
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkRedis(VipInfo vipInfo) throws BussinessException {

		// 验证并发
		try {
			// A count above 1 on the joinAugustraffle_ key means another draw by this user raised
			// it first.
			long count = redisService.incr("joinAugustraffle_" + vipInfo.getActivetype() + "_" + vipInfo.getUserid());
			if (count > 1) {
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		} catch (Exception e) {
			// A Redis failure is only logged, and the request goes on without the lock.
			if (e instanceof BussinessException)
				throw e;
			ErrorLOGGER.error("", e);
		}
	}

	/**
	 * 验证IP
	 * 
	 * @param config
	 * @throws BussinessException
	 */
	public void checkIp(ActivityLimitConfig config) throws BussinessException {
		// 设置前面访问的ip白名单
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// Needs a request bound to the current thread; outside a servlet request, attributes is
		// null.
		HttpServletRequest request = attributes.getRequest();
		// An empty limitip means no IP restriction.
		if (org.apache.commons.lang.StringUtils.isNotEmpty(config.getLimitip())) {
			System.out.println("ip============>" + config.getLimitip());
			// Entries are split on commas and compared exactly, with no trimming, so a space after
			// a comma makes that entry unmatchable.
			List<String> list = Arrays.asList(config.getLimitip().split(","));
			System.out.println("listIP:" + list);
			String ip = IpAddrUtil.getIpAddr(request);
			System.out.println("ip:" + ip);
			if (!list.contains(ip)) {
				throw new BussinessException("10009", "ip地址校验失败" + ip);
			} else {
				return;
			}
		}
	}
}

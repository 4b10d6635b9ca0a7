/*
 * Runs a cash red-packet campaign whose stock is tracked both in Redis counters and in database
 * tables. A request is first validated with checkVip, or checkVipQuery for read-only queries.
 * giveRed then re-checks eligibility with queryVip and calls joinRed repeatedly until a draw
 * succeeds. joinRed turns the remaining per-prize and overall Redis counts into probabilities,
 * asks pay for a weighted random prize id, then increments the counters and inserts a record,
 * rolling the counters back when a limit is exceeded or the insert fails. queryJoinLog reads back
 * an amount already awarded.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.ActivityRedBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveBlbl15Dao;
import com.meltano.video.mapper.ActivityLimitConfigDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.IpAddrUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 红包活动
 *
 */
@Component
public class ActivityBlbl15Service {
	
	/**
	 * Scales probabilities to integer points out of 10000 in pay; giveRed also uses it as its cap
	 * on draw attempts.
	 */
	private static final int multiple = 10000;  //解决百分比问题做的增量处理 
	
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
	private ActiveBlbl15Dao activeDao;
	
	@Autowired
	private ActivityLimitConfigDao configDao;
	
	/**
	 * A missing or empty key counts as 0. Any Redis or parse failure is logged and raised as code
	 * 8000, so callers never compare limits against a guessed value.
	 */
	public long getRedis(String key) throws BussinessException {
		try {
			String count = redisService.get(key);
			System.out.println(key + ":" + count);
			if (StringUtils.isEmpty(count)) {
				return 0;
			} else {
				return Long.parseLong(count);
			}
		} catch (Exception e) {
			ErrorLOGGER.error("",e);
		}
		throw new BussinessException("8000", "\u8ba1\u6570\u5f02\u5e38");
	}
	
	/**
	 * Returns the counter value after the increment. The second argument, 3600*24*100 = 8,640,000,
	 * equals 100 days in seconds. A failure is raised as code 8000.
	 */
	public long addRedis(String key) throws BussinessException {
		try {
			long count =redisService.incrAdd(key,3600*24*100);
			System.out.println(key + ":" + count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("",e);
		}
		throw new BussinessException("8000", "\u8ba1\u6570\u5f02\u5e38");
	}

	/**
	 * Used to undo an addRedis. Unlike the other two helpers, it logs failures and returns 0
	 * instead of throwing, so a failed rollback does not abort the caller.
	 */
	public long backRedis(String key) throws BussinessException {
		try {
			long count =redisService.incrBack(key,3600*24*100);
			System.out.println(key + ":" + count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("",e);
		}
		return 0;
	}
	/**
	 * 交互锁
	 * 
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		try {
			// The first request for a user and activity type sees 1; a concurrent or repeated one
			// sees more and is rejected with 8001. Redis errors other than BussinessException are
			// only logged, and the request continues.
			long count = redisService.incr("joinvip_" + vipInfo.getActivetype() + "_" + vipInfo.getUserid());
			if (count > 1) {
				throw new BussinessException("8001", "\u5e76\u53d1\u8bf7\u6c42\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw e;
			} else {
				ErrorLOGGER.error("",e);
			}
		}
	}
	/**
	 * 校验活动类型及活动结束时间
	 * @param vipInfo
	 * @param config
	 * @throws BussinessException 
	 */
	public void checkBlbl20(VipInfo vipInfo, ActivityLimitConfig config) throws BussinessException {
		String activetype = config.getActivetype();
		String activeend = config.getActiveendtime();
		// The request's activity type must equal the configured one before the end time is looked
		// at.
		if(!activetype.equals(vipInfo.getActivetype())){
			throw new BussinessException("9083", "\u8be5\u6d3b\u52a8\u65e0\u6548");
		}
		try {
			// The end time is parsed as yyyyMMddHHmmss. An unparseable or missing value falls into
			// the catch, is logged, and also rejects the request with 9083.
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(activeend).getTime()<System.currentTimeMillis()){
				throw new BussinessException("9083", "\u8be5\u6d3b\u52a8\u5df2\u7ecf\u7ed3\u675f");
			}
		}catch(Exception e){
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			} else {
				ErrorLOGGER.error("",e);
				throw new BussinessException("9083", "\u8be5\u6d3b\u52a8\u65e0\u6548");
			}
		}
	}
	
	public void checkIp(ActivityLimitConfig config) throws BussinessException{
		// Requires a servlet request bound to the current thread. An empty limitip disables the
		// check. Otherwise the client IP must exactly equal one comma-separated entry, so "a, b"
		// splits into "a" and " b" with its leading space.
		ServletRequestAttributes attributes=(ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request=attributes.getRequest();
        if(org.apache.commons.lang.StringUtils.isNotEmpty(config.getLimitip())){
        	System.out.println("ip============>"+config.getLimitip());
        	List<String> list = Arrays.asList(config.getLimitip().split(","));
	        String ip = IpAddrUtil.getIpAddr(request);
	        if(!list.contains(ip)){
	        	throw new BussinessException("10009","ip\u5730\u5740\u6821\u9a8c\u5931\u8d25"+ip);
	        }
        }
	}
	/**
	 * 用户领取红包前校验
	 * @param vipInfo
	 * @param config
	 * @throws BussinessException
	 */
	public void checkVip(VipInfo vipInfo, ActivityLimitConfig config) throws BussinessException {
		// The concurrency guard runs first, so even a request that a later check rejects has
		// already bumped the per-user counter. checkActivity runs before the signature and mobile
		// checks and may overwrite cpid and spid on vipInfo, so those checks see the configured
		// values.
		checkRedis(vipInfo);
		checkBlbl20(vipInfo, config);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	/**
	 * 红包查询校验
	 * @param vipInfo
	 * @param config
	 * @throws BussinessException
	 */
	public void checkVipQuery(VipInfo vipInfo, ActivityLimitConfig config) throws BussinessException {
		// Same checks as checkVip but without the per-user Redis counter, so queries can be
		// repeated.
		checkBlbl20(vipInfo, config);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	/**
	 * 发放红包
	 * @param activityInfo
	 * @param config
	 * @return 红包金额
	 * @throws BussinessException
	 */
	public String giveRed(VipInfo activityInfo, ActivityLimitConfig config) throws BussinessException {
		String amount = "";
		queryVip(activityInfo, config);
		// cpid here is the value checkActivity may have set during validation. A null or empty
		// amount from joinRed means a missed or lost draw and is retried up to 10000 times.
		// Exceptions from joinRed, such as already claimed or sold out, end the loop at once.
		if ("bilibl".equals(activityInfo.getCpid())) {
			int times = 0;//抽取次数，至多multiple次
			do {
				amount = joinRed(activityInfo, config);
			} while (StringUtils.isEmpty(amount) && ++times < multiple);
			if (StringUtils.isEmpty(amount)) {
				throw new BussinessException("8000", "\u7ea2\u5305\u53d1\u653e\u5f02\u5e38");
			}
			System.out.println("JoinInfo=" + JSON.toJSONString(activityInfo));
			return amount;
		} else
			throw new BussinessException("9088", "\u8be5cp\u6682\u672a\u5f00\u653e");
	}
	/**
	 * 抽取红包
	 * @param activityInfo
	 * @param config
	 * @throws BussinessException
	 */
	public String joinRed(VipInfo activityInfo, ActivityLimitConfig config) throws BussinessException {
		int count = config.getLimitcount();
		// Repeats queryVip's claimed and sold-out checks on every retry, because other users'
		// draws change the counters between attempts.
		int joincount = activeDao.getJoinVip(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),activityInfo.getActivetype());
		if (joincount > 0) {
			throw new BussinessException("6081", "\u5df2\u9886\u53d6\u7ea2\u5305");
		}
		String province = activeDao.getOrderProvince(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		long rediscount = getRedis(config.getRediskey());
		if (rediscount >= count) {
			throw new BussinessException("6083", "5\u4e07\u4efd\u7ea2\u5305\u5df2\u6d3e\u53d1\u5b8c");
		}
		int redid = 0;
		String amount = "";
		// The returned list is modified in place, by remove below and by shuffle in pay.
		List<ActivityRedBean> prizes =  configDao.getRedConfig();//获取奖品及其数量配置列表
		try{
			for(int i = 0 ; i<prizes.size();i++){
				ActivityRedBean bean = prizes.get(i);
				long usecount = getRedis(config.getRediskey()+bean.getId());//获取redis缓存中的数量
				int prizecount = bean.getCount();
				if(usecount>=prizecount){
					// Drops an exhausted prize, and i-- keeps the next element from being skipped
					// after the shift.
					prizes.remove(bean);
					i--;
				}else{
					prizecount = (int) (prizecount - usecount);//还剩下的可以用的红包数量
					bean.setRealcount(prizecount);//查询的时候还剩下红包总量
					if(rediscount<count){
						int realcount = (int)(count-rediscount);//还剩下所有可用的红包数量
						// The chance is this prize's remaining stock divided by all remaining
						// stock. For example, 300 left, a limit of 50000 and 20000 used gives
						// 300/30000 = 0.0100, which pay turns into 100 points.
						float percent = (float)prizecount/realcount;
						BigDecimal f1 = new BigDecimal(percent);
						try{
							bean.setPercent(f1.setScale(4,BigDecimal.ROUND_HALF_UP));//奖品的几率
						}catch(Exception e){
							ErrorLOGGER.info(e.getMessage()+"\u603b\u6570"+prizes+count+"\u767e\u5206\u6bd4"+f1);
						}
					}
				}	
			}
		}catch(Exception e){
			throw new BussinessException("8000","\u8ba1\u7b97\u5f02\u5e38"+e.getMessage());	
		}
		// Every prize was exhausted.
		if(prizes.size()==0||prizes.isEmpty()){//如果红包派发完，抛出异常
			throw new BussinessException("6083", "5\u4e07\u4efd\u7ea2\u5305\u5df2\u6d3e\u53d1\u5b8c");
		}
		// 0 means the lucky number fell outside every prize's range.
		redid = pay(prizes);//获取随机中奖的红包id
		if(redid > 0 ){//为零说明没中奖，进入下一次抽奖
			for(int i = 0 ; i<prizes.size();i++){//找到id对应的红包
				ActivityRedBean bean = prizes.get(i);
				if(bean.getId().intValue()==redid){
					// The per-prize counter is claimed first. A result above the prize's
					// configured count means another request took the last unit, so null tells
					// giveRed to draw again.
					long usecount = addRedis(config.getRediskey()+bean.getId());
					if(usecount>bean.getCount()){//如果超过了总数，返回null重新抽奖
						return null;
					}else{
						try{
							// The record id is a millisecond timestamp followed by a random number
							// from 1000 to 9999.
							String id = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.valueOf(((int) ((Math.random() * 9 + 1) * 1000)));
							// This exception is caught just below, so exceeding the overall limit
							// decrements both counters and returns null like any insert failure.
							if(addRedis(config.getRediskey())>count){//redis总数加一，超过总数时回退计数并返回null
								throw new BussinessException("6083", "5\u4e07\u4efd\u7ea2\u5305\u5df2\u6d3e\u53d1\u5b8c");
							}
							//存储数据库
							activeDao.insert(id, activityInfo.getUserid(), activityInfo.getCpid(),activityInfo.getSpid(),  activityInfo.getActivetype(),"0", province,bean.getAmount(),bean.getId()+"");
						}catch(Exception e){
							ErrorLOGGER.info(e.getMessage());
							backRedis(config.getRediskey()+bean.getId());
							backRedis(config.getRediskey());
							return null;//如果报错，回退计数并返回null
						}
						return bean.getAmount();//返回金额
					}		
				}
			}
		}else{
			return null;
		}
		// Reached only when no prize in the list matches redid; the empty string makes giveRed
		// draw again.
		return amount;
	}
	
	/**
	 * Shuffles the prizes, then gives each one a contiguous range of points sized by its percent.
	 * For example, 0.0100 and 0.0050 give [1,100] and [101,150]. A number from 1 to 9999 (0 is
	 * bumped to 1) picks the prize whose range holds it, or 0 if it lies beyond the last range.
	 */
	public int pay(List<ActivityRedBean> prizes){
		int lastScope = 0;
		int prize_id = 0;
		Collections.shuffle(prizes);
		Map<Integer,int[]> prizeScopes = new HashMap<Integer,int[]>(); //每个奖项对应的区间点
		Map<Integer,Integer> prizeQuantity = new HashMap<Integer,Integer>(); //每个奖项对应的中奖数量
		for(ActivityRedBean prize:prizes){
			int prizeId         = prize.getId();//获取红包id
			// intValue truncates, so a percent under 0.0001 yields an empty range [lastScope+1,
			// lastScope] that can never match.
			int currentScope    = lastScope + prize.getPercent().multiply(new BigDecimal(multiple)).intValue();//奖品的 概率点数
			prizeScopes.put(prizeId, new int[]{lastScope + 1,currentScope});  //以奖品id为划分，划分区块的
			prizeQuantity.put(prizeId,prize.getRealcount());	//以奖品为id为划分，划分数量的
			lastScope = currentScope;
		}
		int luckyNumber = new Random().nextInt(multiple);
		if(luckyNumber==0){
			luckyNumber++;
		}
		int luckyPrizeId = 0;
		if(null != prizeScopes && !prizeScopes.isEmpty()){
			Set<Map.Entry<Integer,int[]>> entrySets = prizeScopes.entrySet();
			for(Iterator<Map.Entry<Integer,int[]>> iterator = entrySets.iterator();iterator.hasNext();){
				Map.Entry<Integer,int[]> entry = iterator.next();//取出一个节点
				int prizeId = entry.getKey();	//以奖品id为键，划分覆盖的区间
				if(luckyNumber >= entry.getValue()[0] && luckyNumber<= entry.getValue()[1]){//若中奖，产生这一的奖项，概率为[x,y]
					//并且可用数量标志为大于0，亦即还有库存，可以中奖
					if(prizeQuantity.get(prizeId)>0){
						prize_id = prizeId;
						break;
					}
				}else{
					continue;
				}
			}
		}
		return prize_id;
	}
	/**
	 * 用户领取新权益前置校验
	 * @param activityInfo
	 * @param config
	 * @throws BussinessException
	 */
	public void queryVip(VipInfo activityInfo, ActivityLimitConfig config) throws BussinessException {
		int count = config.getLimitcount();
		// Checks come in order: the user has no earlier award, has an order relation, and the
		// limit is not yet reached, by database count for the activity type and by the Redis
		// total.
		int joincount = activeDao.getJoinVip(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),activityInfo.getActivetype());
		if (joincount > 0) {
			throw new BussinessException("6081", "\u5df2\u9886\u53d6\u7ea2\u5305");
		}
		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		if (ordercount <= 0) {
			throw new BussinessException("6082", "\u7528\u6237\u4e3a\u65e0\u6548\u8ba2\u8d2d\u72b6\u6001");
		}
		int vipcount = activeDao.getActivetypeCount(activityInfo.getCpid(), activityInfo.getSpid(),activityInfo.getActivetype());
		if (vipcount >= count) {
			throw new BussinessException("6083", "5\u4e07\u4efd\u7ea2\u5305\u5df2\u6d3e\u53d1\u5b8c");
		}
		long rediscount = getRedis(config.getRediskey());
		if (rediscount >= count) {
			throw new BussinessException("6083", "5\u4e07\u4efd\u7ea2\u5305\u5df2\u6d3e\u53d1\u5b8c");
		}
	}
	/**
	 * 红包查询
	 * @param activityInfo
	 * @return 已领取的红包金额，未领取时为空串
	 */
	public String queryJoinLog(VipInfo activityInfo) {
		String amount = "";
		// Returns the empty string when the user has not claimed a red packet.
		int joincount = activeDao.getJoinVip(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),activityInfo.getActivetype());
		if (joincount > 0) {
			amount = activeDao.getamount(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),activityInfo.getActivetype());
		}
		return amount;
	}
}

/*
 * Grants a VIP gift for one activity type that has a fixed end time and a stock limit of 3000.
 * Callers run checkVip, or checkVipQuery for a read-only probe, before giveVip or queryVip. Both
 * check paths verify the activity type and end time, then call the shared timestamp, activity,
 * sign and mobile validators. giveVip repeats queryVip's eligibility checks, adds province,
 * qualification and whitelist checks, then writes a join record and a user message and increments
 * a Redis counter. Together with the database count, that counter caps the stock.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveYouku7Dao;
import com.meltano.video.mapper.GiveVipProvinceCrontrolDao;
import com.meltano.video.mapper.UserMsgDao;
import com.meltano.video.mapper.VipWhiteDao;
import com.meltano.video.redis.RedisService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VipYouku7Service {

	private static String activetype = "17";
	private static String activeend = "20190924235959";
	/**
	 * Both the database count and the Redis counter are compared to this value; reaching it on
	 * either side rejects the grant.
	 */
	private static int stockLimit = 3000;
	
	/**
	 * Redis counter of grants: getRedis reads it and addRedis increments it. The key includes the
	 * type and end stamp, so each activity keeps its own count.
	 */
	private static String key = "joinvip_count_"+activetype+"_totals_"+activeend;
	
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
	private ActiveYouku7Dao activeDao;
	@Autowired
	private UserMsgDao userMsgDao;

	@Autowired
	private VipWhiteDao vipWhiteDao;
	@Autowired
	private GiveVipProvinceCrontrolDao giveVipProvinceCrontrolDao;
	@Autowired
	private EcbVipService ecbVipService;
	@Autowired
	private Youku7VipService youku7VipService;

	/**
	 * Any failure while reading or parsing the stored count, such as a non-numeric value, is
	 * logged and reported as 0, so the Redis stock check then passes.
	 */
	public long getRedis(VipInfo vipInfo) throws BussinessException {

		try {
			String count = redisService.get(key);
			
			System.out.println(key+":"+count);
			return Long.parseLong(count);
		} catch (Exception e) {
			ErrorLOGGER.error("", e);

			return 0;
		}

	}
	
	public long addRedis(VipInfo vipInfo) throws BussinessException {

		try {
			// The second argument is 86400*100 = 8640000. A failure here is logged and returns 0
			// without failing the grant.
			long count = redisService.incrAdd(key,86400*100);
			System.out.println(key+":"+count);
			return count;
		} catch (Exception e) {
			ErrorLOGGER.error("", e);

			return 0;
		}

	}

	public void checkRedis(VipInfo vipInfo) throws BussinessException {

		try {
			// Per-user, per-type counter: the first request gets 1 and passes, and any later one
			// gets 2 or more and is rejected. Redis errors other than that rejection are only
			// logged, and the request continues.
			long count = redisService.incr("joinvip_"+vipInfo.getActivetype()+"_"+vipInfo.getUserid());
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

	public void checkYouku7(VipInfo vipInfo) throws BussinessException {

		if (!activetype.equals(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "该活动无效");
		}

		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

			Date end = format.parse(activeend);

			// An unparsable end stamp lands in the catch below, where it is logged and the check
			// passes.
			if (end.getTime() < System.currentTimeMillis()) {
				throw new BussinessException("9083", "该活动已经结束");
			}
		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}

			ErrorLOGGER.error("", e);

		}

	}

	public void checkVip(VipInfo vipInfo) throws BussinessException {

		

		// Running the duplicate-request check first rejects a repeat before any other validation
		// is done.
		checkRedis(vipInfo);
		
		checkYouku7(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());

		activityService.checkActivity(vipInfo);

		comonService.checkQueryVipSign(vipInfo);

		mobService.checkVipMob(vipInfo);

	}
	
	/**
	 * Runs the same checks as checkVip except the per-user Redis counter, so queries do not
	 * consume the one-request slot.
	 */
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException {

		checkYouku7(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());

		activityService.checkActivity(vipInfo);

		comonService.checkQueryVipSign(vipInfo);

		mobService.checkVipMob(vipInfo);

	}
	
	
	@Autowired
	private CapKbxkQryService capKbxkQryService;
	
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		
		//1、是否领过券
		int joincount = activeDao.getJoinVip(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if (joincount>0) {
			throw new BussinessException("6081", "亲爱的客官您已经领过礼品");
			
		}
		//2、查订购关系
		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		if (ordercount<=0) {
			throw new BussinessException("6082", "用户为无效订购状态");
		}
		//3、查询库存
		int vipcount = activeDao.getActivetypeCount(activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		// The two stock checks are independent; for example, a database count of 2999 passes here,
		// but a Redis count of 3000 still rejects below.
		if (vipcount>=stockLimit) {
			throw new BussinessException("6083", "亲爱的客官您来晚一步，礼品已经领光啦");
		}
		
		long rediscount = getRedis(activityInfo);
		if (rediscount>=stockLimit) {
			throw new BussinessException("6083", "亲爱的客官您来晚一步，礼品已经领光啦");
		}
		
		//4、限制领券省份
		String province = activeDao.getOrderProvince(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		if (province==null||"".equals(province.trim())) {
			throw new BussinessException("6084", "省份信息异常");
		}
		
		//5、领券资格查询
		ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),province, activityInfo.getType(), activityInfo.getActivetype());
		capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		
		String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(), province, activityInfo.getActivetype());
		// Only the exact string "0" allows the grant, so a null result is also rejected.
		if (!"0".equals(cangive)) {
			throw new BussinessException("9098", "该省份会员被限制领取");
		}
		
		//先查询白名单
		
		VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		// With no whitelist entry, only cpid "youtu" may proceed, and it goes through
		// youku7VipService. With an entry, type "1" is refused, and any other type skips that
		// service and goes straight to recording.
		if (vipWhiteBean==null) {
			//不在白名单里，继续查询
			if (!"youtu".equals(activityInfo.getCpid())) {
				throw new BussinessException("9088", "该cp暂未开放");
			}
			youku7VipService.giveVip(activityInfo);
		}else {
			if ("1".equals(vipWhiteBean.getType())) {
				throw new BussinessException("9089", "黑名单用户禁止领取");
			}
			
		}
		
		System.out.println("VipInfo="+JSON.toJSONString(activityInfo));
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The id is a 17-digit millisecond timestamp plus a number from 1000 to 9999. For example,
		// a random value of 0.5 gives (0.5*9+1)*1000 = 5500.
		String id = format.format(new Date()) + (int) ((Math.random() * 9 + 1) * 1000);

		activeDao.insert(id, activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype(), "0", province);
		
		userMsgDao.insertMsg(getUserMsgBean(activityInfo));
		
		// The counter is incremented only after both inserts run, so a failure earlier in this
		// method leaves the Redis count unchanged.
		addRedis(activityInfo);
		
	}
	
	public UserMsgBean getUserMsgBean(VipInfo activityInfo) {
		UserMsgBean userMsgBean = new UserMsgBean();

		userMsgBean.setActiveid(activityInfo.getActivetype());
		userMsgBean.setCpid(activityInfo.getCpid());
		userMsgBean.setMsg1(activityInfo.getUserval());
		userMsgBean.setMsg2(activityInfo.getUsertype());
		// A null vip name is stored as an empty string; the other fields are copied as they are.
		userMsgBean.setMsg3(activityInfo.getVipname()==null?"":activityInfo.getVipname());
		userMsgBean.setSpid(activityInfo.getSpid());
		userMsgBean.setUserid(activityInfo.getUserid());

		System.out.println("UserMsgBean="+JSON.toJSONString(activityInfo));
		return userMsgBean;
	}
	
	/**
	 * Applies the same join, order and stock checks as giveVip but writes nothing, so it only
	 * reports whether a grant could still proceed.
	 */
	public void queryVip(VipInfo activityInfo) throws BussinessException {
		
		//1、是否领过券
		int joincount = activeDao.getJoinVip(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if (joincount>0) {
			throw new BussinessException("6081", "亲爱的客官您已经领过礼品");
			
		}
		//2、查订购关系
		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		if (ordercount<=0) {
			throw new BussinessException("6082", "用户为无效订购状态");
		}
		//3、查询库存
		int vipcount = activeDao.getActivetypeCount(activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if (vipcount>=stockLimit) {
			throw new BussinessException("6083", "亲爱的客官您来晚一步，礼品已经领光啦");
		}
		
		long rediscount = getRedis(activityInfo);
		if (rediscount>=stockLimit) {
			throw new BussinessException("6083", "亲爱的客官您来晚一步，礼品已经领光啦");
		}
		
	}

}

/*
 * Gates a user's claim of a VIP grant in activities that allow several grants, for either a
 * VipInfo or a ContinueBean request. canGiveVip runs the Redis check first and the database check
 * second, and either check refuses the claim by throwing BussinessException. isGiveOver gives the
 * database test as a boolean. The stored grant count is compared against the request's givecount.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ContinueBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.VipGiveDao;
import com.meltano.video.redis.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VipControlMultiService {
	

	@Autowired
	private RedisService redisService;
	
	@Autowired
	private VipGiveDao vipGiveDao;
	
	// 检测用户是否可以领取会员
	public void canGiveVip(VipInfo vipInfo) throws BussinessException {
		try {
			checkRedis(vipInfo);
			checkGiveed(vipInfo);
		} catch (Exception e) {
			throw e;
		}
	}
	
	// 检测redis用户是否已经在领取
	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		// The key joins activity type, cpid, spid and user id; incr returns 1 for the first
		// request, so a second concurrent request gets 2 and is refused.
		long count = redisService.incr("vip_multi_"+vipInfo.getActivetype()+"_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_"
				+ vipInfo.getUserid());
		if (count > 1) {
			throw new BussinessException("8003", "赠送会员并发请求，请稍后再试");
		} 
	}

	// 数据库检测
	public void checkGiveed(VipInfo vipInfo) throws BussinessException {
		String countnum = vipGiveDao.getVipGiveInfoMulti(vipInfo.getUserid(), vipInfo.getActivetype());
		int count = Integer.parseInt(countnum);
		// Grants are capped by givecount: with givecount 3, a stored count of 2 passes and a count
		// of 3 is refused.
		if (count >= vipInfo.getGivecount()) {
			throw new BussinessException("8005", "会员已经领取，或没有会员可以领取");
		}
	}
	

	// 检测用户是否可以领取会员
	public void canGiveVip(ContinueBean vipInfo) throws BussinessException {
		try {
			checkRedis(vipInfo);
			checkGiveed(vipInfo);
		} catch (Exception e) {
			throw e;
		}
	}
	
	// 检测redis用户是否已经在领取
	public void checkRedis(ContinueBean vipInfo) throws BussinessException {
		// Unlike the VipInfo key, this one holds only activity type and user id, so it covers all
		// cpid and spid values for that user.
		long count = redisService.incr("vip_continue_"+vipInfo.getActivityType()+"_"+vipInfo.getUserid());
		if (count > 1) {
			throw new BussinessException("8003", "赠送会员并发请求，请稍后再试");
		} 
	}

	// 数据库检测
	public void checkGiveed(ContinueBean vipInfo) throws BussinessException {
		String countnum = vipGiveDao.getVipGiveInfoMulti(vipInfo.getUserid(), vipInfo.getActivityType());
		int count = Integer.parseInt(countnum);
		if (count >= vipInfo.getGivecount()) {
			throw new BussinessException("8005", "会员已经领取，或没有会员可以领取");
		}
	}
	
	public boolean isGiveOver(VipInfo vipInfo) throws BussinessException {
		// This overload queries getVipGiveInfoMultiFirst, while the other count checks in this
		// class use getVipGiveInfoMulti.
		String countnum = vipGiveDao.getVipGiveInfoMultiFirst(vipInfo.getUserid(), vipInfo.getActivetype());
		int count = Integer.parseInt(countnum);
		if (count >= vipInfo.getGivecount()) {
			return true;
		}
		return false;
	}
	
	public boolean isGiveOver(ContinueBean continueBean) throws BussinessException {
		String countnum = vipGiveDao.getVipGiveInfoMulti(continueBean.getUserid(), continueBean.getActivityType());
		int count = Integer.parseInt(countnum);
		if (count >= continueBean.getGivecount()) {
			return true;
		}
		return false;
	}
	

}

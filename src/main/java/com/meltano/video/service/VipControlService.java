/*
 * Gates single-grant VIP claims. canGiveVip refuses a request while another for the same cpid,
 * spid and user is in flight in Redis, or when a grant is already recorded. saveVipGive records a
 * successful grant and then removes the key that checkRedis increments, so later claims for that
 * user pass the Redis check again.
 */
package com.meltano.video.service;

import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.VipGiveDao;
import com.meltano.video.redis.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VipControlService {
	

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
		long count = redisService.incr("vip_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_"
				+ vipInfo.getUserid());
		if (count > 1) {
			throw new BussinessException("8003", "赠送会员并发请求，请稍后再试");
		} 
	}

	// 数据库检测
	public void checkGiveed(VipInfo vipInfo) throws BussinessException {
		String countnum = null;
		// Sptype "4" counts grants through the group query, and any other sptype uses the per-item
		// query; both are keyed by user, cpid, spid and activity type.
		if("4".equals(vipInfo.getSptype())){
			countnum = vipGiveDao.getVipGiveInfoGroup(
					vipInfo.getUserid(), vipInfo.getCpid(),
					vipInfo.getSpid(), vipInfo.getActivetype());
		}else{
			countnum = vipGiveDao.getVipGiveInfo(
					vipInfo.getUserid(), vipInfo.getCpid(),
					vipInfo.getSpid(), vipInfo.getActivetype());
		}
		
		if (!countnum.equals("0")) {
			throw new BussinessException("8004", "重复领取会员请求，请稍后再试");
		}
	}
	
	// 保存会员领取结果信息
	public void saveVipGive(VipInfo vipInfo, String result) {
		try {
			// 会员领取成功，数据库做 个标识
			if (result.equals("0")) {
				if(vipInfo.getActivetype().equals("18")){
					vipGiveDao.insertVipGiveInfo(vipInfo.getUserid(),
							vipInfo.getCpid(), vipInfo.getSpid(), "1", vipInfo.getActivetype());					
				}else{
					vipGiveDao.insertVipGiveInfo(vipInfo.getUserid(),
							vipInfo.getCpid(), vipInfo.getSpid(), "", vipInfo.getActivetype());
				}
			}
			// 从redis 删除已经处理完成的项目
			redisService.removeKey("vip_"  + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_"
					+ vipInfo.getUserid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//单部多次领取
	public boolean vipMultiCanGive(String activetype,String userid,String orderid,int count){
		try {
			int givenCount = vipGiveDao.getVipMultiCount(userid,activetype,orderid);
			// With count 2, one recorded grant still allows another and two do not; a failed
			// lookup also returns false.
			if(givenCount>=count){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

}

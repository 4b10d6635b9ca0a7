/*
 * Checks YoukuHX gift requests and grants the membership. checkVip first uses a Redis counter to
 * reject a second request for the same key, then checks the timestamp, verifies the MD5 signature,
 * and decrypts the userid in place. giveVip requires the stored order to be in status "1", hands
 * off to YoukuHXVipService, and marks the order as granted only if that call returns normally.
 */
package com.meltano.video.service.vip;

import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.YoukuHX;
import com.meltano.video.bean.YoukuHXBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.YoukuXHDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.service.ComonService;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.UsermobUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VipHXService {
	private static final String MOB_KEY = "REPLACE_WITH_KEY";
	@Autowired
	private RedisService redisService;
	@Autowired
	private CpSpDao cpSpDao;
	@Autowired
	private YoukuXHDao youkuHXDao;
	@Autowired
	private ComonService comonService;
	@Autowired
	private YoukuHXVipService youkuVipService;

	public void checkRedis(YoukuHX vipInfo) throws BussinessException {
		// incr returns the count after incrementing, so the first request gets 1 and any repeat
		// gets 2 or more and is rejected. The key uses the userid before decryption, because this
		// runs ahead of checkMob.
		long count = redisService.incr("hxvip_"+vipInfo.getCpid()+"_"+vipInfo.getSpid()+"_"+vipInfo.getUserid()+"_"+vipInfo.getOrderid());
		if (count > 1) {
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	public void checkSign(YoukuHX vipInfo) throws BussinessException {
		if(StringUtils.isEmpty(vipInfo.getCpid())){
			throw new BussinessException("9054","cpid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getSpid())){
			throw new BussinessException("9054","spid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054","orderid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getUserid())){
			throw new BussinessException("9054","userid不能为空");
		}
		
		String sign = vipInfo.getSignature();
		if (StringUtils.isEmpty(sign)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		// The signing password comes from the CpSp table; checkMob then uses it as the DES key.
		CpSpBean cpSpBean = cpSpDao.getCpSp(vipInfo.getCpid(),vipInfo.getSpid());
		if (cpSpBean == null) {
			throw new BussinessException("9054", "cpid/spid参数不正确");
		}
		String pwd = cpSpBean.getPwd();
		// The signature input is orderid, userid, timestamp and password joined with no separator.
		String data = vipInfo.getOrderid() + vipInfo.getUserid() + vipInfo.getTimestamp()  + pwd;
		String localSign = MD5.MD5Encode(data);
		System.out.println(">>>>>>>>>>>>>>>>用户上传的sign:" + sign);
		System.out.println(">>>>>>>>>>>>>>>>服务生成的sign:" + localSign);
		// isEqual compares all bytes, and the match is exact and case-sensitive.
		if (localSign == null || !MessageDigest.isEqual(localSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
			throw new BussinessException("9054", "signature校验失败");
		}
		vipInfo.setPwd(pwd);
	}
	public void checkMob(YoukuHX activityInfo) throws BussinessException {
		String userid  = activityInfo.getUserid();
		if(StringUtils.isEmpty(userid)){
			throw new BussinessException("9054","userid不能为空");
		}
		try {
			userid = DesUtil.decode(userid, activityInfo.getPwd());
			if(userid.length() > 11){
				userid = AESUtil.decrypt(userid, MOB_KEY);
			}
			// Here any userid that UsermobUtil rejects fails, with no fallback based on its
			// length.
			if(!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055","userid不正确");
			}
		} catch (BussinessException e) {
			throw e;
		} catch (Exception e) {
			throw new BussinessException("9056","userid加密错误");
		}
		activityInfo.setUserid(userid);
	}
	/**
	 * checkRedis runs first, so even requests that later fail the other checks still increment the
	 * counter.
	 */
	public void checkVip(YoukuHX vipInfo) throws BussinessException {
		checkRedis(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkSign(vipInfo);
		checkMob(vipInfo);
	}
	public void giveVip(YoukuHX info) throws BussinessException {
		try {
			YoukuHXBean bean = youkuHXDao.findOrderid(info.getUserid(),info.getCpid(),info.getSpid(),info.getOrderid());
			if(bean == null){
				throw new BussinessException("3005","此优酷订单不存在");
			}
			// Any status other than "1" is reported as already claimed.
			if(!"1".equals(bean.getVipstatus())){
				throw new BussinessException("3006","此优酷订单已经领取过会员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof BussinessException)throw (BussinessException)e;
			throw new BussinessException("3007","查询优酷订单异常");
		}
		System.out.println(">>>>>>>>>>>>>>>>开始送优酷会员");
		// An exception from the grant propagates to the caller, and giveSuccess is then skipped.
		youkuVipService.giveVip(info);
		youkuHXDao.giveSuccess(info.getUserid(),info.getCpid(),info.getSpid(),info.getOrderid());
	}

}

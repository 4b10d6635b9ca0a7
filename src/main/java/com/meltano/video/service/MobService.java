/*
 * Decodes an encrypted userid carried in an order, VIP, message or asynchronous-order bean, checks
 * it with UsermobUtil.isValid, and writes the decoded value back into the same bean. The DES key
 * comes from the CpSp record for the bean's cpid and spid, or from the channel record. In most
 * paths a second AES layer keyed with MOB_KEY is removed when the DES output is longer than 11
 * characters. Every check method maps an empty userid to 9054, an invalid result to 9055 and any
 * other decoding error to 9056, and changes the bean only after validation passes.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityMsgBean;
import com.meltano.video.bean.AsynOrderBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ChannelDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.UsermobUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class MobService {
	private static final String MOB_KEY = "REPLACE_ME_KEY16";
	@Autowired
	private CpSpDao cpSpDao;

	@Autowired
	private ChannelDao channelDao;

	/**
	 * For mobtype "0" only DES is undone; any other value also strips the AES layer when needed.
	 * getCpSp runs outside the try, so a lookup error or a null record surfaces as its own
	 * exception rather than as 9056. A null mobtype fails inside the try and is reported as 9056.
	 */
	public void checkMob(OrderInfo orderInfo) throws BussinessException {
		String userid = orderInfo.getUserid();

		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		CpSpBean cpSpBean = cpSpDao.getCpSp(orderInfo.getCpid(), orderInfo.getSpid());
		String mobType = cpSpBean.getMobtype();
		try {
			if (mobType.equals("0")) {
				// 只做DES解密，无AES层
				userid = DesUtil.decode(userid, cpSpBean.getPwd());
			} else {
				System.out.println("userid=" + userid);
				userid = DesUtil.decode(userid, cpSpBean.getPwd());
				// Length decides the layers: a DES result of 11 characters or fewer is taken as
				// the plain userid, and anything longer is treated as still AES-encrypted.
				if (userid.length() > 11) {
					userid = AESUtil.decrypt(userid, MOB_KEY);
				}
				System.out.println("userid=" + userid);
			}

			if (!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055", "userid不正确");
			}

		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			e.printStackTrace();
			throw new BussinessException("9056", "userid加密错误");
		}
		// Callers read the decoded userid from the bean after this returns; on any exception the
		// bean keeps the encrypted value.
		orderInfo.setUserid(userid);

	}

	/**
	 * Same decoding rules as checkMob, keyed by the VIP bean's cpid and spid.
	 */
	public void checkVipMob(VipInfo activityInfo) throws BussinessException {
		String userid = activityInfo.getUserid();

		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		CpSpBean cpSpBean = cpSpDao.getCpSp(activityInfo.getCpid(), activityInfo.getSpid());
		String mobType = cpSpBean.getMobtype();

		try {
			if (mobType.equals("0")) {
				// 只做DES解密，无AES层
				userid = DesUtil.decode(userid, cpSpBean.getPwd());
			} else {

				userid = DesUtil.decode(userid, cpSpBean.getPwd());
				if (userid.length() > 11) {
					userid = AESUtil.decrypt(userid, MOB_KEY);
				}
			}

			if (!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055", "userid不正确");
			}

		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			throw new BussinessException("9056", "userid加密错误");
		}
		activityInfo.setUserid(userid);

	}

	/**
	 * The channel password undoes DES only; unlike checkAsynMob and checkChannelMob there is no
	 * AES step, so a longer DES result reaches isValid as it is.
	 */
	public void checkChannelVipMob(VipInfo activityInfo) throws BussinessException {
		String userid = activityInfo.getUserid();

		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		// queryChannel is outside the try, so a failed or null channel lookup is not mapped to
		// 9056.
		String pwd = channelDao.queryChannel(activityInfo.getChannel()).getPassword();

		try {
			userid = DesUtil.decode(userid, pwd);
			if (!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055", "userid不正确");
			}

		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			throw new BussinessException("9056", "userid加密错误");
		}
		activityInfo.setUserid(userid);

	}

	/**
	 * Same rules as checkMob, keyed by the message bean's cpid and spid.
	 */
	public void checkMsgMob(ActivityMsgBean activityMsgBean) throws BussinessException {
		String userid = activityMsgBean.getUserid();

		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		CpSpBean cpSpBean = cpSpDao.getCpSp(activityMsgBean.getCpid(), activityMsgBean.getSpid());
		String mobType = cpSpBean.getMobtype();

		try {
			if (mobType.equals("0")) {
				// 只做DES解密，无AES层
				userid = DesUtil.decode(userid, cpSpBean.getPwd());
			} else {

				userid = DesUtil.decode(userid, cpSpBean.getPwd());
				if (userid.length() > 11) {
					userid = AESUtil.decrypt(userid, MOB_KEY);
				}
			}

			if (!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055", "userid不正确");
			}

		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			throw new BussinessException("9056", "userid加密错误");
		}
		activityMsgBean.setUserid(userid);

	}

	/*
	 * 串接时 验证手机号码
	 */
	public void checkAsynMob(AsynOrderBean asynOrderBean) throws BussinessException {
		String userid = asynOrderBean.getUserid();

		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		String pwd = channelDao.queryChannel(asynOrderBean.getChannel()).getPassword();

		try {

			// DES with the channel password, then AES when the result exceeds 11 characters, as in
			// checkChannelMob.
			userid = DesUtil.decode(userid, pwd);
			if (userid.length() > 11) {
				userid = AESUtil.decrypt(userid, MOB_KEY);
			}

			if (!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055", "userid不正确");
			}

		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			throw new BussinessException("9056", "userid加密错误");
		}
		asynOrderBean.setUserid(userid);

	}

	public void checkChannelMob(OrderInfo orderInfo) throws BussinessException {
		String userid = orderInfo.getUserid();

		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		String pwd = channelDao.queryChannel(orderInfo.getChannel()).getPassword();

		try {
			userid = DesUtil.decode(userid, pwd);

			if (userid.length() > 11) {
				userid = AESUtil.decrypt(userid, MOB_KEY);
			}

			if (!UsermobUtil.isValid(userid)) {
				throw new BussinessException("9055", "userid不正确");
			}

		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			throw new BussinessException("9056", "userid加密错误");
		}
		orderInfo.setUserid(userid);

	}

	/**
	 * Prints a sample userid encoded in the reverse of the decode order, AES with MOB_KEY first
	 * and then DES, which is the shape the AES branches expect.
	 */
	public static void main(String[] args) throws Exception {

		System.out.println(DesUtil.encode(AESUtil.encrypt("13800000000", MOB_KEY),
				"REPLACE_ME_DESKEY"));

	}

}

/*
 * Validates and serves query requests for VIP join records and order records. Each check method
 * verifies the timestamp, the caller's sp or activity settings, an MD5 signature built with the
 * cp/sp password, and the mobile number. For cpid "twowei" it then rewrites cpid, spid and, for
 * VIP queries, activetype in place. The query methods read these fields, so a check must run first
 * for the rewrite to take effect. Any DAO error in a query becomes business error 9006.
 */
package com.meltano.video.service;

import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.QueryOrder;
import com.meltano.video.bean.QueryVip;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.QueryDao;
import com.meltano.video.util.MD5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class QueryService {
	@Autowired
	private CpSpDao cpSpDao;
	@Autowired
	private CpSpService cpSpService;
	@Autowired
	private QueryDao queryDao;
	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	@Autowired
	private ActivityConfigService activityService;

	/**
	 * Order matters: the signature is checked against the ids as sent, and only afterwards are
	 * they rewritten. An spid other than the two listed leaves the request unchanged.
	 */
	public void checkQueryActity(VipInfo vipInfo) throws BussinessException {
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
		//兼容两为cp,活动id,spid
		if(vipInfo.getCpid().equals("twowei")){
			if("10011".equals(vipInfo.getSpid())){
				vipInfo.setCpid("tencent");
				vipInfo.setSpid("84");
				vipInfo.setActivetype("6");
			}else if("100611".equals(vipInfo.getSpid())){
				vipInfo.setCpid("mangtv16");
				vipInfo.setSpid("1006");
				vipInfo.setActivetype("16");
			}
		}
	}
	public void checkQueryOrder(OrderInfo orderInfo) throws BussinessException {
		comonService.checkTimestamp(orderInfo.getTimestamp());
		cpSpService.checkSp(orderInfo);
		checkQueryOrderSign(orderInfo);
		mobService.checkMob(orderInfo);
		// 如果是两为兼容两为cp
		if(orderInfo.getCpid().equals("twowei")){
			// A canceltype of 1 maps to spid "6" and any other value to "101"; cpid becomes the
			// same in both branches.
			if(orderInfo.getCanceltype()==1){
				orderInfo.setCpid("tencent");
				orderInfo.setSpid("6");
			}else{
				orderInfo.setCpid("tencent");
				orderInfo.setSpid("101");
			}
		}
	}
	/**
	 * The expected signature is the MD5 of userid, cpid, spid, password and timestamp joined with
	 * no separators. For example, userid "u1", cpid "c", spid "s", password "p" and timestamp "t"
	 * hash "u1cspt". An empty or null signature fails with 9054 before any database lookup.
	 */
	public void checkQueryOrderSign(OrderInfo orderInfo) throws BussinessException{
		String sign=orderInfo.getSignature();
		if(StringUtils.isEmpty(sign)){
			throw new BussinessException("9054", "signature不能为空");
		}else{
			CpSpBean cpSpBean=cpSpDao.getCpSp(orderInfo.getCpid(), orderInfo.getSpid());
			String pwd=cpSpBean.getPwd();
			String localSign=MD5.MD5Encode(orderInfo.getUserid()+orderInfo.getCpid()+orderInfo.getSpid()+pwd+orderInfo.getTimestamp());
			if(!signMatches(localSign, sign)){
				throw new BussinessException("9054", "signature校验失败");
			}
		}
	}
	/**
	 * Built from userid, activetype, password and timestamp only; cpid and spid just select which
	 * password is used.
	 */
	public void checkQueryVipSign(VipInfo activityInfo) throws BussinessException{
		String sign=activityInfo.getSignature();
		if(StringUtils.isEmpty(sign)){
			throw new BussinessException("9054", "signature不能为空");
		}else{
			CpSpBean cpSpBean=cpSpDao.getCpSp(activityInfo.getCpid(), activityInfo.getSpid());
			String pwd=cpSpBean.getPwd();
			String localSign=MD5.MD5Encode(activityInfo.getUserid()+activityInfo.getActivetype()+pwd+activityInfo.getTimestamp());
			if(!signMatches(localSign, sign)){
				throw new BussinessException("9054", "signature校验失败");
			}
		}
	}
	/**
	 * MessageDigest.isEqual takes time that does not depend on where the strings first differ. A
	 * null on either side counts as a mismatch, and because bytes are compared exactly, a
	 * signature that differs only in letter case is rejected.
	 */
	private static boolean signMatches(String localSign, String sign){
		if(localSign==null||sign==null){
			return false;
		}
		return MessageDigest.isEqual(localSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8));
	}
	/**
	 * Any DAO exception becomes 9006 and its cause is dropped; whatever list the DAO returns is
	 * passed back as is.
	 */
	public List<QueryVip> queryVipRecord(VipInfo vipInfo) throws BussinessException{
		List<QueryVip> viplist = null;
		try {
			viplist=queryDao.queryVipJoinLog(vipInfo.getUserid(), vipInfo.getActivetype());
		} catch (Exception e) {
			throw new BussinessException("9006","会员领取记录查询失败");
		}
		return viplist;
	}
	/**
	 * The cpid and spid used here are the values after any rewrite by checkQueryOrder.
	 */
	public List<QueryOrder> queryOrderRecord(OrderInfo orderInfo) throws BussinessException{
		List<QueryOrder> orderList=null ;
		try {
			orderList=queryDao.queryOrderRecord(orderInfo.getUserid(), orderInfo.getCpid(),orderInfo.getSpid());
		} catch (Exception e) {
			throw new BussinessException("9006","订购记录查询失败");
		}
		return orderList;
	}
}

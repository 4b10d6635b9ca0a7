/*
 * Checks and fulfils membership gift requests tied to HxOrder records. checkVip runs the timestamp
 * check, then checkSign, checkMob and checkOrderID, all on one shared HxVipInfo. checkSign must
 * run before the others: it stores the product password that checkMob uses as the DES key, and the
 * vip id, channel and password that checkOrderID and giveVip read. giveVip then confirms the order
 * is in status "2", calls hxVipUtil.getVip, and turns every failure into a BussinessException with
 * code 9070.
 */
package com.meltano.video.service.vip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.HxOrder;
import com.meltano.video.bean.HxProduct;
import com.meltano.video.bean.HxVipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.HxOrderDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.service.ComonService;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.HxVipUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.UsermobUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class HxOrderService {
	private static final String MOB_KEY = "REPLACE_WITH_KEY";
	@Autowired
	private HxOrderDao hxDao;
	@Autowired
	private VipDao vipDao;
	@Autowired
	private ComonService comonService;
	@Autowired
	private HxVipUtil hxVipUtil;

	/**
	 * The expected signature is the MD5 of orderid, userid, timestamp and the product password
	 * joined with no separator; for example orderid "A1", userid "u", timestamp "100" and password
	 * "p" hash the string "A1u100p". The userid here is still in its encrypted form.
	 */
	public void checkSign(HxVipInfo vipInfo) throws BussinessException {
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054","orderid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getUserid())){
			throw new BussinessException("9054","userid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getCpid())){
			throw new BussinessException("9054","cpid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getSpid())){
			throw new BussinessException("9054","spid不能为空");
		}
		
		String sign = vipInfo.getSignature();
		if (StringUtils.isEmpty(sign)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		HxProduct goods = hxDao.getProductBean(vipInfo.getCpid(),vipInfo.getSpid());
		if (goods == null) {
			throw new BussinessException("9054", "cpid/spid参数不正确");
		}
		String pwd = goods.getPwd();
		String data = vipInfo.getOrderid() + vipInfo.getUserid() + vipInfo.getTimestamp()  + pwd;
		String localSign = MD5.MD5Encode(data);
		System.out.println(">>>>>>>>>>>>>>>>用户上传的sign:" + sign);
		System.out.println(">>>>>>>>>>>>>>>>服务生成的sign:" + localSign);
		// MessageDigest.isEqual checks the whole byte arrays, so the time taken does not depend on
		// where they first differ; the match is exact and case-sensitive.
		if (localSign == null || !MessageDigest.isEqual(localSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
			throw new BussinessException("9054", "signature校验失败");
		}
		// Later steps read these values from vipInfo, not from the product table.
		vipInfo.setPwd(pwd);
		
		vipInfo.setVipid(goods.getVipid());
		vipInfo.setVipchannel(goods.getVipchannel());
		vipInfo.setVippwd(goods.getVippwd());
	}
	/**
	 * The userid arrives DES-encrypted with the product password. A decrypted value longer than 11
	 * characters is decrypted once more with AES and MOB_KEY.
	 */
	public void checkMob(HxVipInfo vipInfo) throws BussinessException {
		String userid  = vipInfo.getUserid();
		if(StringUtils.isEmpty(userid)){
			throw new BussinessException("9054","userid不能为空");
		}
		try {
			userid = DesUtil.decode(userid, vipInfo.getPwd());
			if(userid.length() > 11){
				userid = AESUtil.decrypt(userid, MOB_KEY);
			}
			if(!UsermobUtil.isValid(userid)) {
				// A userid that UsermobUtil rejects is still accepted if it has 5 to 10
				// characters; for example 8 passes, but 11 is rejected.
				if(userid.length() > 10 || userid.length() < 5) {
					throw new BussinessException("9055","userid不正确");
				}
			}
		} catch (BussinessException e) {
			throw e;
		} catch (Exception e) {
			throw new BussinessException("9056","userid加密错误");
		}
		// From here on userid holds the plaintext, which giveVip uses to look up the order.
		vipInfo.setUserid(userid);
	}
	public void checkOrderID(HxVipInfo vipInfo)throws BussinessException {
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054","orderid不能为空");
		}
		int num;
		try {
			// NumberUtils.toInt gives 0 for a null or non-numeric result, so a missing record
			// counts as not processed.
			num = NumberUtils.toInt(vipDao.getRequestId(vipInfo.getVipid(),vipInfo.getOrderid()));
		} catch (Exception e) {
			throw new BussinessException("9070","赠送会员超时或异常。");
		}
		if(num>0){
			// Code "0" with an empty message means this order was already granted.
			throw new BussinessException("0","");
		}
		try {
			num = NumberUtils.toInt(vipDao.getRequestIdFail(vipInfo.getVipid(),vipInfo.getOrderid()));
		} catch (Exception e) {
			throw new BussinessException("9070","赠送会员超时或异常。");
		}
		if(num>0){
			throw new BussinessException("9071","会员权益充值失败");
		}
	}
	/**
	 * The order matters: checkSign fills in the password and vip fields used by checkMob and
	 * checkOrderID.
	 */
	public void checkVip(HxVipInfo vipInfo) throws BussinessException {
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkSign(vipInfo);
		checkMob(vipInfo);
		checkOrderID(vipInfo);
	}
	public void giveVip(HxVipInfo info) throws BussinessException {
		try {
			HxOrder bean = hxDao.getOrderBean(info.getUserid(),info.getOrderid(),info.getCpid(),info.getSpid());
			if(bean == null){
				throw new BussinessException("3005","此订单不存在");
			}
			// Only orders in status "2" can be granted.
			if(!"2".equals(bean.getVipstatus())){
				throw new BussinessException("9070","赠送会员超时或异常。");
			}
		}catch (Exception e) {
			e.printStackTrace();
			// BussinessExceptions keep their code; any other lookup error becomes 9070.
			if(e instanceof BussinessException)throw (BussinessException)e;
			throw new BussinessException("9070","赠送会员超时或异常。");
		}
		
		try {
			/**会员赠送*/
			String remark = null;
			// Only one cpid value sends a remark; all others pass null.
			if("tencent".equals(info.getCpid())){
				remark = "会员产品";
			}
			String result = hxVipUtil.getVip(info.getVipid(),info.getVipchannel(),info.getVippwd(),info.getUsertype(),info.getUserval(),info.getOrderid(),remark);
			if(result == null || "".equals(result.trim())){
				throw new BussinessException("9070","赠送会员超时或异常。");
			}
			JSONObject obj = JSON.parseObject(result);
			String resultcode = obj.getString("resultcode");
			// An empty result code, or code 8000, counts as a timeout.
			if(resultcode == null || "".equals(resultcode.trim()) || "8000".equals(resultcode.trim())){
				//超时或其它异常
				throw new BussinessException("9070","赠送会员超时或异常。");
			}
			String errorinfo = obj.getString("errorinfo");
			// Code 10002 for a reused orderid is treated as success, because the grant already
			// happened.
			if("0".equals(resultcode) || ("10002".equals(resultcode) && "orderid不能重复使用".equals(errorinfo))){
				return;
			}else{
				throw new BussinessException("9070","赠送会员超时或异常。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("9070","赠送会员超时或异常。");
		}
	}

}

/*
 * Validates a membership-grant request and then grants membership for each sub-product of an
 * order, reporting every outcome as a BussinessException code ("0" success, "-1" partial, "1"
 * failure, 9xxx errors). checkVip runs the checks in a fixed order on one shared HxVipInfo, which
 * each step mutates: checkSign sets pwd, checkMob swaps in the decoded userid, checkOrderID
 * attaches the order, and checkOrderSub attaches the sub-product list. giveVip reads that order
 * and list, so it must run after checkVip passes.
 */
package com.meltano.video.service.vip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.HxOrder;
import com.meltano.video.bean.HxProduct;
import com.meltano.video.bean.HxSubProduct;
import com.meltano.video.bean.HxVipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.HxOrderDao;
import com.meltano.video.mapper.HxOrderGroupDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.service.ComonService;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.HxVipUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.UsermobUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class HxOrderGroupService {

	/**
	 * Key for the second, AES stage of decoding the user id in checkMob.
	 */
	private static final String MOB_KEY = "MOB_AES_KEY_HERE";
	
	@Autowired
	private HxOrderDao hxDao;
	@Autowired
	private HxOrderGroupDao hxGroupDao;
	@Autowired
	private VipDao vipDao;
	@Autowired
	private ComonService comonService;
	@Autowired
	private HxVipUtil hxVipUtil;
	
	/**
	 * Requires orderid, userid, cpid, spid and signature, then looks up the product's password by
	 * cpid/spid.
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
		String sign=vipInfo.getSignature();
		if(StringUtils.isEmpty(sign)){
			throw new BussinessException("9054","signature不能为空");
		}
		HxProduct goods = hxDao.getProductBean(vipInfo.getCpid(),vipInfo.getSpid());
		if(goods==null){
			throw new BussinessException("9054","cpid/spid参数不正确");
		}
		String pwd=goods.getPwd();
		// The signature covers the still-encoded userid, because checkMob replaces it only
		// afterwards.
		String data=vipInfo.getOrderid()+vipInfo.getUserid()+vipInfo.getTimestamp()+pwd;
		String localSign=MD5.MD5Encode(data);
		// MessageDigest.isEqual compares the bytes in time that does not depend on where they
		// first differ.
		if(localSign==null||!MessageDigest.isEqual(localSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))){
			throw new BussinessException("9054","signature校验失败");
		}
		// The product password is kept on vipInfo because checkMob needs it as the DES key.
		vipInfo.setPwd(pwd);	
	}
	
	public void checkMob(HxVipInfo vipInfo) throws BussinessException {
		String userid=vipInfo.getUserid();
		try {
			userid=DesUtil.decode(userid,vipInfo.getPwd());
			// A DES result of 11 characters or fewer is used directly; anything longer is
			// AES-decrypted again.
			if(userid.length()>11){
				userid=AESUtil.decrypt(userid, MOB_KEY);
			}
			if(!UsermobUtil.isValid(userid)){
				throw new BussinessException("9055","userid不正确");
			}
		} catch (BussinessException e) {
			throw e;
		} catch (Exception e) {
			throw new BussinessException("9056","userid加密错误");
		}
		vipInfo.setUserid(userid);
	}
	
	/**
	 * Looks the order up with the decoded userid; a missing order and a query exception both
	 * surface as 9057.
	 */
	public void checkOrderID(HxVipInfo info) throws BussinessException {
		try {
			HxOrder bean = hxDao.getOrderBean(info.getUserid(), info.getOrderid(), info.getCpid(),info.getSpid());
			if(bean==null){
				throw new BussinessException("9057","此订单不存在");
			}
			info.setOrder(bean);
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			}else{
				throw new BussinessException("9057","此订单查询异常。");
			}
		}
	}
	
	/**
	 * Ensures exactly one sub-order row per configured sub-product. If none exist yet, they are
	 * inserted, and the insert must report the same count, e.g. 3 sub-products need 3 rows.
	 */
	public void checkOrderSub(HxVipInfo info) throws BussinessException {
		int subCount=0;
		List<HxSubProduct> list = hxGroupDao.querySubSpid(info.getCpid(), info.getSpid());
		if(list==null||list.size()<1){
			throw new BussinessException("9058","子产品配置异常");
		}
		subCount=list.size();
		int	count = hxGroupDao.countVipSub(info.getUserid(), info.getOrderid(), info.getCpid(), info.getSpid());
		if(count==0){
			int inserted = hxGroupDao.insertSub(info.getUserid(), info.getOrderid(), info.getCpid(), info.getSpid());
			if(inserted!=subCount){
				throw new BussinessException("9058","子产品订单入库异常");
			}
		}else{
			if(subCount!=count){
				throw new BussinessException("9058","子产品订单记录异常");
			}
		}
		info.setList(list);
	}
	
	/**
	 * Sums stored request ids per sub-product. NumberUtils.toInt turns null or non-numeric into 0.
	 * With 3 sub-products, a total of 3 gives "0" and 1 gives "-1". Only when none succeeded are
	 * failure records checked. Returning normally means no prior outcome exists.
	 */
	public void checkVipOrderID(HxVipInfo info) throws BussinessException {
		int num=0;
		List<HxSubProduct> list = info.getList();
		for (HxSubProduct sub : list) {
			num+=NumberUtils.toInt(vipDao.getRequestId(sub.getVipid(), info.getOrderid()));
		}
		if(num>=list.size()){
			throw new BussinessException("0","会员权益充值成功");
		}else if(num>0){
			throw new BussinessException("-1","会员权益充值部分成功");
		}
		int  numFail=0;
		for (HxSubProduct sub : list) {
			numFail+=NumberUtils.toInt(vipDao.getRequestIdFail(sub.getVipid(), info.getOrderid()));
		}
		if(numFail>0){
			throw new BussinessException("1","会员权益充值失败");
		}
	}

	
	/**
	 * The order matters: each step reads fields set by the one before.
	 */
	public void checkVip(HxVipInfo vipInfo) throws BussinessException {
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkSign(vipInfo);
		checkMob(vipInfo);
		checkOrderID(vipInfo);
		checkOrderSub(vipInfo);
		checkVipOrderID(vipInfo);
	}
	
	
	/**
	 * Requires the order to be in status "2". Every path ends in an exception.
	 */
	public void giveVip(HxVipInfo info) throws BussinessException {
		HxOrder bean = info.getOrder();
		if(!"2".equals(bean.getVipstatus())){
			throw new BussinessException("9059","此订单不在[会员领取中]状态");
		}
		int num=0;
		List<HxSubProduct> list = info.getList();
		for (HxSubProduct sub : list) {
			try {
				String remark=null;
				if("tencent".equals(sub.getSubcpid())){
					remark="会员产品";
				}
				String result =hxVipUtil.getVip(sub.getVipid(),sub.getVipchannel(), sub.getVippwd(), info.getUsertype(), info.getUserval(), info.getOrderid(),remark);
				if(result==null||"".equals(result.trim())){
					throw new BussinessException("9070","赠送会员超时或异常。");
				}
				JSONObject obj = JSON.parseObject(result);
				String resultcode=obj.getString("resultcode");
				String errorinfo=obj.getString("errorinfo");
				if(resultcode==null||"".equals(resultcode.trim())){
					throw new BussinessException("9070","赠送会员超时或异常。");
				}
				// An empty or "8000" result is thrown inside the try and caught below, so that
				// sub-product is simply not counted.
				if("8000".equals(resultcode.trim())){
					throw new BussinessException("9070","赠送会员超时或异常。");
				}else if("0".equals(resultcode)||("10002".equals(resultcode)&&"orderid不能重复使用".equals(errorinfo))){
					num++;

					// Errors while marking the sub-order are ignored so the success still counts.
					try {
						hxGroupDao.updateSub(info.getUserid(), info.getOrderid(), sub.getSubcpid(), sub.getSubspid());
					} catch (Exception e) {}
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(num>=list.size()){
			throw new BussinessException("0","会员权益充值成功");
		}else if(num>0){
			throw new BussinessException("-1","会员权益充值部分成功");
		}
		
		// If no grant succeeded in this call, the stored records decide the result, as in
		// checkVipOrderID.
		int  numSuccess=0;
		for (HxSubProduct sub : list) {
			numSuccess+=NumberUtils.toInt(vipDao.getRequestId(sub.getVipid(), info.getOrderid()));
		}
		if(numSuccess>=list.size()){
			throw new BussinessException("0","会员权益充值成功");
		}else if(numSuccess>0){
			throw new BussinessException("-1","会员权益充值部分成功");
		}
		int  numFail=0;
		for (HxSubProduct sub : list) {
			numFail+=NumberUtils.toInt(vipDao.getRequestIdFail(sub.getVipid(), info.getOrderid()));
		}
		if(numFail>0){
			throw new BussinessException("1","会员权益充值失败");
		}
		// Reached when no success or failure is recorded anywhere.
		throw new BussinessException("9070","赠送会员超时或异常。");
	}
	
	
}

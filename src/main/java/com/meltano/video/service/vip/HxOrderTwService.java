/*
 * Validates and serves two-step requests for gift memberships tied to orders: a query of which
 * orders are still eligible, and a claim that grants the membership. checkVipQuery and checkVipGet
 * run private checks in a fixed order on one shared HxVipInfo, and each check rewrites fields that
 * later checks read. The activity check overwrites cpid and spid, the signature check stores the
 * signing key, the userid check decodes userid with that key, and the product check fills the vip
 * fields. queryVipList and giveVip then use the completed object to read order status and, for
 * claims, to call the remote grant and record the outcome.
 */
package com.meltano.video.service.vip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.HxOrder;
import com.meltano.video.bean.HxProduct;
import com.meltano.video.bean.HxVipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.HxOrderDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.service.ComonService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.HxVipTwUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.UsermobUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class HxOrderTwService {
	
	/**
	 * Holds a per-request counter that checkRedis uses to reject a repeated claim.
	 */
	@Autowired
	private RedisService redisService;
	
	@Autowired
	private ComonService comonService;
	
	@Autowired
	private ActivityConfigDao activityConfigDao;
	
	@Autowired
	private SysDao sysdao;
	
	@Autowired
	private CpSpDao cpSpDao;
	
	@Autowired
	private VipDao vipDao;
	
	@Autowired
	private HxOrderDao hxDao;
	
	/**
	 * Makes the remote grant call whose JSON reply giveVip interprets.
	 */
	@Autowired
	private HxVipTwUtil hxVipTwUtil;
	
	
	
	/**
	 * MessageDigest.isEqual compares every byte instead of returning at the first mismatch. A null
	 * on either side counts as a mismatch, not an exception.
	 */
	private static boolean signMatches(String expected, String actual){
		if(expected == null || actual == null){
			return false;
		}
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), actual.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Runs before checkActivity and checkMob, so the key uses the cpid and spid as sent and the
	 * still-encrypted userid. For example, key parts c, s, u and o give "hxvip_c_s_u_o". The first
	 * incr returns 1 and passes. Any later request that increments the same key gets a count of 2
	 * or more and fails with code 8001.
	 */
	private void checkRedis(HxVipInfo vipInfo) throws BussinessException{
		long count = redisService.incr("hxvip_"+vipInfo.getCpid()+"_"+vipInfo.getSpid()+"_"+vipInfo.getUserid()+"_"+vipInfo.getOrderid());
		if(count > 1){
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	
	/**
	 * Rejects a missing activetype, or one not starting with "9", before touching the database.
	 */
	private void checkActivity(HxVipInfo vipInfo) throws BussinessException{
		if(StringUtils.isEmpty(vipInfo.getActivetype())){
			throw new BussinessException("9083", "Activetype无效");
		}
		if(!vipInfo.getActivetype().startsWith("9")){
			throw new BussinessException("9083", "Activetype无效");
		}
		ActivityConfigBean activityConfigBean=activityConfigDao.getConfig(vipInfo.getActivetype());
		if(activityConfigBean != null){
			//判断活动状态
			if(!"0".equals(activityConfigBean.getStatus()) || !(NumberUtils.toLong(sysdao.getSysTime())<=NumberUtils.toLong(activityConfigBean.getEndtime()) && (NumberUtils.toLong(sysdao.getSysTime()))>=NumberUtils.toLong(activityConfigBean.getBegintime()))){
				throw new BussinessException("9083", "该活动已失效");
			}
		}else{
			throw new BussinessException("9083", "该活动已失效");
		}
		
		// Replaces the caller's cpid and spid with the activity's own values, so every later
		// lookup uses the configured pair.
		vipInfo.setCpid(activityConfigBean.getCpid());
		vipInfo.setSpid(activityConfigBean.getSpid());
	}
	
	/**
	 * 校验签名，查询
	 * @param vipInfo
	 * @throws BussinessException
	 */
	private void checkSignQuery(HxVipInfo vipInfo) throws BussinessException{
		if(StringUtils.isEmpty(vipInfo.getUserid())){
			throw new BussinessException("9054", "userid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getCpid())){
			throw new BussinessException("9054", "cpid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getSpid())){
			throw new BussinessException("9054", "spid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054", "orderid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getChannel())){
			throw new BussinessException("9054", "channel不能为空");
		}
		String sign=vipInfo.getSignature();
		if(StringUtils.isEmpty(sign)){
			throw new BussinessException("9054", "signature不能为空");
		}
		
		// The signing key always comes from one fixed cp/sp record, whatever cpid and spid the
		// request carries.
		CpSpBean cpSpBean=cpSpDao.getCpSp("twowei", "10011");
		String pwd=cpSpBean.getPwd();
		
		// The order of concatenation matters: userid, activetype, orderid, key, timestamp,
		// channel. userid is still the encrypted form here. A null timestamp or activetype is
		// appended as the text "null".
		String data=vipInfo.getUserid()+vipInfo.getActivetype()+vipInfo.getOrderid()+pwd+vipInfo.getTimestamp()+vipInfo.getChannel();
		String localSign=MD5.MD5Encode(data);
		System.out.println(">>>>>>>>>>>>>>>>用户上传的sign:"+sign);
		if(!signMatches(localSign, sign)){
			throw new BussinessException("9054", "signature校验失败");
		}
		
		// checkMob and checkUserval decode with this stored key, so this method must run before
		// them.
		vipInfo.setPwd(pwd);
	}
	
	/**
	 * 校验签名，领取
	 * @param vipInfo
	 * @throws BussinessException
	 */
	private void checkSignGet(HxVipInfo vipInfo) throws BussinessException{
		if(StringUtils.isEmpty(vipInfo.getUserid())){
			throw new BussinessException("9054", "userid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getCpid())){
			throw new BussinessException("9054", "cpid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getSpid())){
			throw new BussinessException("9054", "spid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054", "orderid不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getChannel())){
			throw new BussinessException("9054", "channel不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getUsertype())){
			throw new BussinessException("9054", "usertype不能为空");
		}
		if(StringUtils.isEmpty(vipInfo.getUserval())){
			throw new BussinessException("9054", "userval不能为空");
		}
		String sign=vipInfo.getSignature();
		if(StringUtils.isEmpty(sign)){
			throw new BussinessException("9054", "signature不能为空");
		}
		
		CpSpBean cpSpBean=cpSpDao.getCpSp("twowei", "10011");
		String pwd=cpSpBean.getPwd();
		
		// Same layout as the query signature, followed by usertype and the still-encrypted
		// userval.
		String data=vipInfo.getUserid()+vipInfo.getActivetype()+vipInfo.getOrderid()+pwd+vipInfo.getTimestamp()+vipInfo.getChannel()+vipInfo.getUsertype()+vipInfo.getUserval();
		String localSign=MD5.MD5Encode(data);
		System.out.println(">>>>>>>>>>>>>>>>用户上传的sign:"+sign);
		if(!signMatches(localSign, sign)){
			throw new BussinessException("9054", "signature校验失败");
		}
		
		vipInfo.setPwd(pwd);
		
		// Loads the vip fields without checking busitype. checkProduct later repeats the lookup,
		// applies that check and sets the same fields.
		HxProduct goods=hxDao.getProductBean(vipInfo.getCpid(), vipInfo.getSpid());
		if(goods==null){
			throw new BussinessException("9083", "该活动相应后向产品已失效");
		}
		vipInfo.setVipid(goods.getVipid());
		vipInfo.setVipchannel(goods.getVipchannel());
		vipInfo.setVippwd(goods.getVippwd());
	}
	
	/**
	 * 校验userid
	 * @param vipInfo
	 * @throws BussinessException
	 */
	private void checkMob(HxVipInfo vipInfo) throws BussinessException{
		String userid=vipInfo.getUserid();
		if(StringUtils.isEmpty(userid)){
			throw new BussinessException("9054", "userid不能为空");
		}
		
		try{
			// From here on userid holds the decoded value, which every later DAO and grant call
			// uses.
			userid=DesUtil.decode(userid, vipInfo.getPwd());
			if(!UsermobUtil.isValid(userid)){
				throw new BussinessException("9055", "userid不正确");
			}
		}catch(BussinessException e){
			throw e;
		}catch(Exception e){
			throw new BussinessException("9056", "userid加密错误");
		}
		
		vipInfo.setUserid(userid);
	}
	
	/**
	 * 校验userval
	 * @param vipInfo
	 * @throws BussinessException
	 */
	private void checkUserval(HxVipInfo vipInfo) throws BussinessException{
		String userval=vipInfo.getUserval();
		if(StringUtils.isEmpty(userval)){
			throw new BussinessException("9054", "userval不能为空");
		}
		
		try{
			userval=DesUtil.decode(userval, vipInfo.getPwd());
			// Only usertype "4" must decode to a valid mobile value. Other types are accepted once
			// they decode.
			if("4".equals(vipInfo.getUsertype())){
				if(!UsermobUtil.isValid(userval)){
					throw new BussinessException("9055", "userval不正确");
				}
			}
		}catch(BussinessException e){
			throw e;
		}catch(Exception e){
			throw new BussinessException("9056", "userval加密错误");
		}
		
		vipInfo.setUserval(userval);
	}
	
	/**
	 * 校验产品
	 * @param vipInfo
	 * @throws BussinessException
	 */
	private void checkProduct(HxVipInfo vipInfo) throws BussinessException{
		HxProduct goods=hxDao.getProductBean(vipInfo.getCpid(), vipInfo.getSpid());
		if(goods==null){
			throw new BussinessException("9083", "该活动相应后向产品已失效");
		}
		
		// Only busitype "1" or "3" leads on. Every other value, including null, is rejected.
		if("1".equals(goods.getBusitype()) || "3".equals(goods.getBusitype())){
			
		}else{
			throw new BussinessException("9083", "该活动相应后向产品不赠送会员");
		}
		
		vipInfo.setVipid(goods.getVipid());
		vipInfo.setVipchannel(goods.getVipchannel());
		vipInfo.setVippwd(goods.getVippwd());
	}
	
	/**
	 * 校验orderid
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkOrderidQuery(HxVipInfo vipInfo) throws BussinessException{
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054", "orderid不能为空");
		}
		
		// split drops trailing empty strings. "a_b" gives 2 ids, while "_" or "__" gives 0 and is
		// reported as abnormal. More than 10 ids is refused.
		String[] ids=vipInfo.getOrderid().split("_");
		if(ids.length<=0){
			throw new BussinessException("9054", "orderid异常");
		}
		if(ids.length>10){
			throw new BussinessException("9054", "orderid量太大");
		}
	}
	
	/**
	 * 校验orderid
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkOrderidGet(HxVipInfo vipInfo) throws BussinessException{
		if(StringUtils.isEmpty(vipInfo.getOrderid())){
			throw new BussinessException("9054", "orderid不能为空");
		}
		int num=0;
		try{
			// Needs the vipid set by checkProduct. A null or non-numeric count becomes 0 and
			// passes. Any positive count means this orderid was already used for that vipid.
			num=NumberUtils.toInt(vipDao.getRequestId(vipInfo.getVipid(), vipInfo.getOrderid()));
		}catch(Exception e){
			throw e;
		}
		if(num>0){
			throw new BussinessException("9057", "同一订单(orderid)不能重复领取会员");
		}
	}
	
	public void checkVipQuery(HxVipInfo vipInfo) throws BussinessException{
		//参数检查
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkActivity(vipInfo);
		checkSignQuery(vipInfo);
		checkMob(vipInfo);
		checkProduct(vipInfo);
		checkOrderidQuery(vipInfo);
	}
	
	public void checkVipGet(HxVipInfo vipInfo) throws BussinessException{
		//防并发
		checkRedis(vipInfo);
		//参数检查
		comonService.checkTimestamp(vipInfo.getTimestamp());
		checkActivity(vipInfo);
		checkSignGet(vipInfo);
		checkMob(vipInfo);
		checkUserval(vipInfo);
		checkProduct(vipInfo);
		// Runs last because it reads the vipid that checkProduct just set.
		checkOrderidGet(vipInfo);
	}
	
	/**
	 * Each "_"-separated orderid gets its own map. A failure on one order is written into that
	 * order's map and does not stop the loop. Only status "1" with an end time still in the future
	 * reaches vipcode "0". Every other case stores the code and message of the exception thrown
	 * for it.
	 */
	public List<Map<String, String>> queryVipList(HxVipInfo info) throws BussinessException{
		List<Map<String, String>> result=new ArrayList<Map<String,String>>();
		String[] ids=info.getOrderid().split("_");
		for(String orderid:ids){
			Map<String, String> map=new HashMap<String, String>();
			map.put("orderid", orderid);
			try{
				HxOrder bean=hxDao.getOrderTwBean(info.getUserid(), orderid, info.getCpid(), info.getSpid());
				if(bean==null){
					throw new BussinessException("3005", "此订单不存在");
				}else if(!"1".equals(bean.getVipstatus())){
					if("0".equals(bean.getVipstatus())){
						// For status "0", the claim details are put into the map before the throw,
						// so the response carries them alongside code "0000".
						map.put("usertype", bean.getVipusertype()==null ? "" : bean.getVipusertype());
						map.put("userval", bean.getVipuserval()==null ? "" : bean.getVipuserval());
						map.put("viptime", bean.getVipgettime() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bean.getVipgettime()));
						throw new BussinessException("0000", "此订单会员已经领取");
					}else if("3".equals(bean.getVipstatus())){
						throw new BussinessException("3154", "此订单会员领取失败");
					}else if("4".equals(bean.getVipstatus())){
						throw new BussinessException("3153", "此订单没有会员领取");
					}else if("8".equals(bean.getVipstatus())){
						throw new BussinessException("3152", "此订单会员领取已冻结");
					}else{
						throw new BussinessException("3155", "此订单会员领取状态异常");
					}
				}else if(bean.getVipendtime()==null || bean.getVipendtime().getTime()<=System.currentTimeMillis()){
					throw new BussinessException("3151", "此订单会员领取已经过期");
				}
				map.put("vipcode", "0");
				map.put("vipinfo", "");
			}catch(Exception e){
				e.printStackTrace();
				if(e instanceof BussinessException){
					BussinessException ex=(BussinessException)e;
					map.put("vipcode", ex.getCode());
					map.put("vipinfo", ex.getMessage());
				}else{
					map.put("vipcode", "3007");
					map.put("vipinfo", "此订单查询异常");
				}
			}
			result.add(map);
		}
		return result;
	}
	
	/**
	 * 赠送会员
	 * @param info
	 * @throws BussinessException 
	 */
	public void giveVip(HxVipInfo info) throws BussinessException{
		//查询订单
		try{
			HxOrder bean=hxDao.getOrderTwBean(info.getUserid(), info.getOrderid(), info.getCpid(), info.getSpid());
			if(bean==null){
				throw new BussinessException("3005", "此订单不存在");
			}else if(!"1".equals(bean.getVipstatus())){
				if("0".equals(bean.getVipstatus())){
					throw new BussinessException("0000", "此订单会员已经领取");
				}else if("3".equals(bean.getVipstatus())){
					throw new BussinessException("3154", "此订单会员领取失败");
				}else if("4".equals(bean.getVipstatus())){
					throw new BussinessException("3153", "此订单没有会员领取");
				}else if("8".equals(bean.getVipstatus())){
					throw new BussinessException("3152", "此订单会员领取已冻结");
				}else{
					throw new BussinessException("3155", "此订单会员领取状态异常");
				}
			}else if(bean.getVipendtime()==null || bean.getVipendtime().getTime()<=System.currentTimeMillis()){
				throw new BussinessException("3151", "此订单会员领取已经过期");
			}
		}catch(Exception e){
			e.printStackTrace();
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			}else{
				throw new BussinessException("3007", "此订单查询异常");
			}
		}
		//赠送会员
		try{
			String remark=null;
			// Only one specific cpid sends a fixed remark. All others send null.
			if("tencent".equals(info.getCpid())){
				remark="会员产品";
			}
			//赠送会员id
			String result = hxVipTwUtil.getVip(info.getUserid(), info.getVipid(), info.getVipchannel(), info.getVippwd(), info.getUsertype(), info.getUserval(), info.getOrderid(), remark);
			
			JSONObject obj = JSON.parseObject(result);
            String resultcode = obj.getString("resultcode");
            String errorinfo = obj.getString("errorinfo");
            // A duplicate-orderid reply with exactly this errorinfo is treated as success, so a
            // retry after an earlier grant still goes on to record success.
            if("0".equals(resultcode) || ("10002".equals(resultcode) && "orderid不能重复使用".equals(errorinfo))){
            	
            }else{
            	// Code 9070 throws without writing a failure record. Every other non-success code
            	// first records the failure with the order's user type and value.
            	if(!"9070".equals(resultcode)){
        			hxDao.giveTwFail(info.getUserid(), info.getOrderid(), info.getCpid(), info.getSpid(), info.getUsertype(), info.getUserval());
        		}
            	throw new BussinessException(resultcode, errorinfo);
            }
		}catch(Exception e){
			e.printStackTrace();
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			}else{
				throw new BussinessException("8000", e.getMessage());
			}
		}
		//记录成功
		hxDao.giveTwSuccess(info.getUserid(), info.getOrderid(), info.getCpid(), info.getSpid(), info.getUsertype(), info.getUserval());
	}
}

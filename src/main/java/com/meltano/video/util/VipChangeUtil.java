/*
 * Requests a VIP grant for a user by building a signed query, sending it as a GET to the base URL
 * stored under dictionary key videovipUrl, and reading resultcode and errorinfo from the JSON
 * reply. getVip only checks the reply. getVipAsyn also writes a still-processing reply to the
 * activity and complement-send records. regetVip resends from a VipAccountBean with a fixed
 * channel and usertype 4, and updates the account when the reply is still processing. Rejected
 * replies surface as BussinessException carrying the remote code and text.
 */
package com.meltano.video.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.VipAccountBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.ComplementSendDao;
import com.meltano.video.mapper.DictionaryDao;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 会员赠送工具类
 */
@Component
public class VipChangeUtil {
	
	/**
	 * Shared by every instance; getVip uses it at info level to log the parameters it sent.
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private ActiveDao activeDao;
	@Autowired
	private ComplementSendDao  complementSendDao;

	/**
	 *  获取会员
	 * @param vipid会员编号
	 * @param userid受理号码
	 * @param channel会员池编码
	 * @param pwd会员池密码
	 * @param usertype(0-未知，2-cmmb用户id，3-uid，4-手机号，5-ggid，6-userkey)
	 * @param userval用来标识用户类型的值
	 * @param orderid渠道流水
	 * @param remark留言
	 * @param type(1-赠送成功短信通知0-不需要)
	 * @throws BussinessException  8000:系统错误信息  returnMsg:具体的错误信息
	 */
	public void getVip(String vipid,String userid,String channel,String pwd,String usertype,String userval,String orderid,String remark,String type) throws BussinessException{
		try {
			
			Map<String,String> param = new HashMap<String,String>();
			String apptype = "2";
			String viptype = "2";
			String vipval = "1";
			// Seconds, not milliseconds: 12345678 ms becomes "12345". The same value goes into the
			// signature and the timestamp parameter, so both must come from this one variable.
			String timeStamp = System.currentTimeMillis()/1000+"";
			// The signature is the MD5 of the fields joined with no separator, in this exact
			// order. For example, orderid "A1", channel "c", vipid "v", userval "u", pwd "p" and
			// timestamp "100" sign "A1cvup100". Changing the order changes the signature.
			String signature = MD5.MD5Encode(orderid + channel +vipid +userval +pwd+timeStamp);
			param.put("apptype", apptype);
			param.put("orderid", orderid);
			param.put("vipid", vipid);
			param.put("channel", channel);
			param.put("usertype", usertype);
			param.put("userval", userval);
			param.put("vipval", vipval);
			param.put("viptype", viptype);
			param.put("signature", signature);
			param.put("timestamp", timeStamp);
			// The optional userid, type and remark are sent only when they are non-empty. None of
			// them is part of the signature.
			if (userid != null && !"".equals(userid)) {param.put("userid", userid);}
			if (type != null && !"".equals(type)) {param.put("type", type);}
			// The remark is URL-encoded as UTF-8 before it goes into the map.
			if (remark != null && !"".equals(remark)) {param.put("remark", URLEncoder.encode(remark,"utf-8"));}
			String baseurl = dictionaryDao.getValue("videovipUrl");
			// The call is synchronous; the reply is parsed as JSON right after.
			String result = URLUtil.get(URLUtil.mapToUrl(baseurl, param));
			ErrorLOGGER.info("用户续送会员池的信息："+param.toString());
			JSONObject obj = JSON.parseObject(result);
			String resultcode = obj.getString("resultcode");
			String errorinfo = obj.getString("errorinfo");
			// Three replies count as success: code 0; 10002 when the orderid was already used, so
			// a repeated call with the same orderid passes; and -1 with the
			// submitted-and-processing text. Each match is exact on both code and text.
			if("0".equals(resultcode) || ("10002".equals(resultcode) && "orderid不能重复使用".equals(errorinfo))
					|| ("-1".equals(resultcode) && "提交成功，正在处理中".equals(errorinfo))){
			}else{
				throw new BussinessException(resultcode, errorinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A BussinessException is rethrown unchanged. Any other exception is wrapped with code
			// 8000 and its own message.
			if (e instanceof BussinessException) {throw (BussinessException) e;}
			throw new BussinessException("8000", e.getMessage());
		}
	}
	
	

	/**
	 *  获取会员
	 * @param vipid会员编号
	 * @param userid受理号码
	 * @param channel会员池编码
	 * @param pwd会员池密码
	 * @param usertype(0-未知，2-cmmb用户id，3-uid，4-手机号，5-ggid，6-userkey)
	 * @param userval用来标识用户类型的值
	 * @param orderid渠道流水
	 * @param remark留言
	 * @param type(1-赠送成功短信通知0-不需要)
	 * @throws BussinessException  8000:系统错误信息  returnMsg:具体的错误信息
	 */
	public void getVipAsyn(String vipid,String userid,String channel,String pwd,String usertype,String userval,String orderid,String remark,String type,ActivityBean activityBean) throws BussinessException{
		try {
			
			Map<String,String> param = new HashMap<String,String>();
			
			String apptype = "2";
			String viptype = "2";
			String vipval = "1";
			String timeStamp = System.currentTimeMillis()/1000+"";
			String signature = MD5.MD5Encode(orderid + channel +vipid +userval +pwd+timeStamp);
			param.put("apptype", apptype);
			param.put("orderid", orderid);
			param.put("vipid", vipid);
			param.put("channel", channel);
			param.put("usertype", usertype);
			param.put("userval", userval);
			param.put("vipval", vipval);
			param.put("viptype", viptype);
			param.put("signature", signature);
			param.put("timestamp", timeStamp);
			if (userid != null && !"".equals(userid)) {param.put("userid", userid);}
			if (type != null && !"".equals(type)) {param.put("type", type);}
			if (remark != null && !"".equals(remark)) {param.put("remark", URLEncoder.encode(remark,"utf-8"));}
			String baseurl = dictionaryDao.getValue("videovipUrl");
			String result = URLUtil.get(URLUtil.mapToUrl(baseurl, param));
			JSONObject obj = JSON.parseObject(result);
			String resultcode = obj.getString("resultcode");
			String errorinfo = obj.getString("errorinfo");
			// This value is stored as the activity's vipstatus and is also used as the exception
			// code, so callers can recognise the pending case.
			String status = "990099";
			// Unlike getVip, a processing reply is not success here. It is recorded and then
			// reported as an exception.
			if(("-1".equals(resultcode) && "提交成功，正在处理中".equals(errorinfo))){
				// Equivalent to type not being "1". The activity row is updated, keyed by orderid
				// as requestid, only when no SMS notification was asked for.
				if(StringUtils.isEmpty(type) || (!StringUtils.isEmpty(type) && !"1".equals(type))){
					activityBean.setVipstatus(status);
					activityBean.setRequestid(orderid);
					activeDao.updateVipWithRequestid(activityBean);
				}
				VipAccountBean vipAccount = new VipAccountBean();
				vipAccount.setRequestid(orderid);
				vipAccount.setVipstatus("3");
				vipAccount.setUserid(activityBean.getUserid());
				vipAccount.setSpid(activityBean.getSpid());
				vipAccount.setActivitytype(activityBean.getActiveType());
				// type "1" gives viptype "1"; anything else, including null, gives "2".
				if(!StringUtils.isEmpty(type) && "1".equals(type)){
					vipAccount.setViptype("1");
				}else{
					vipAccount.setViptype("2");
				}
				// The send time is recorded as a 14-digit local timestamp in yyyyMMddHHmmss form.
				vipAccount.setViptime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				complementSendDao.updateRequestid(vipAccount);
				// Thrown after both updates, so the records are written even though the caller
				// sees a failure.
				throw new BussinessException(status, errorinfo);
			}
			// The checks past this point see only code 0 and the reused-orderid reply as success.
			if("0".equals(resultcode) || ("10002".equals(resultcode) && "orderid不能重复使用".equals(errorinfo))){
			}else{
				throw new BussinessException(resultcode, errorinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof BussinessException) {throw (BussinessException) e;}
			throw new BussinessException("8000", e.getMessage());
		}
	}

	
	/**
	 * 用户续送会员池的信息
	 * @param vipAccount
	 */
	public void regetVip(VipAccountBean vipAccount,String orderid,String remark) throws Exception{
		try {
			Map<String,String> param = new HashMap<String,String>();
			String apptype = "2";
			String viptype = "2";
			String vipval = "1";
			String timeStamp = System.currentTimeMillis()/1000+"";
			// The channel is fixed here rather than passed in. Its pwd and vipid come from the
			// account bean.
			String channel = "jqptbsqdacoount";
			// Same signing order as the other methods, with revipid as the vipid and the account's
			// userid as the userval.
			String signature = MD5.MD5Encode(orderid + channel +vipAccount.getRevipid()+ vipAccount.getUserid() +vipAccount.getVippwd() +timeStamp);
			param.put("apptype", apptype);
			param.put("orderid", orderid);
			param.put("vipid", vipAccount.getRevipid());
			param.put("channel", channel);
			param.put("usertype", "4");
			param.put("userval", vipAccount.getUserid());
			param.put("vipval", vipval);
			param.put("viptype", viptype);
			param.put("signature", signature);
			param.put("timestamp", timeStamp);
			param.put("userid", vipAccount.getUserid());
			if (remark != null && !"".equals(remark)) {param.put("remark", URLEncoder.encode(remark,"utf-8"));}
			String baseurl = dictionaryDao.getValue("videovipUrl");
			String result = URLUtil.get(URLUtil.mapToUrl(baseurl, param));
			JSONObject obj = JSON.parseObject(result);
			String resultcode = obj.getString("resultcode");
			String errorinfo = obj.getString("errorinfo");
			// The requestid is set before any branch, so the bean carries the orderid even when an
			// exception follows.
			vipAccount.setRequestid(orderid);
			// On success only the bean's status changes; this method writes nothing to the
			// database in that case.
			if("0".equals(resultcode)){
				vipAccount.setVipstatus(resultcode);
			}else{
				// The pending reply is persisted as status "3" and viptype "3", then reported with
				// code 9999.
				if(("-1".equals(resultcode) && "提交成功，正在处理中".equals(errorinfo))){
					vipAccount.setVipstatus("3");
					vipAccount.setViptype("3");
					activeDao.updateAccount(vipAccount);
					throw new BussinessException("9999","会员补送中，请稍后查看");
				}else{
					throw new BussinessException(resultcode, errorinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, including non-business ones, is rethrown unchanged. Unlike the
			// other two methods, it is not wrapped with code 8000.
			throw e;
		}
	}

}

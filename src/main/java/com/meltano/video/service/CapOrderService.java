/*
 * Places and cancels product subscriptions through the billing service, turning billing failures
 * into BussinessException codes, and runs two user queries through CapUtil. Both order and cancel
 * first load the product's SPInfo by spid and reject a missing or misconfigured product with code
 * 7003. They call jiyueService only when haslocal is not "0" and feetype is 1; otherwise they
 * return "0" without billing. A failed order also posts a "twhx" push message through insertPushTw
 * unless the channel is cardbus, and handleErrorinfo shapes the failure text on both paths.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.SPInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CapBusiConfDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.SpDao;
import com.meltano.video.util.CapUtil;
import com.meltano.video.util.URLUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CapOrderService {

	private static Logger log = Logger.getLogger(CapOrderService.class);

	@Autowired
	private SpDao spDao;
	
	@Autowired
	private CapBusiConfDao capBusiConfDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;
	//计费服务类
	@Autowired
	private JiyueService jiyueService;

	/**
	 * 端产品订购，调用计费服务订购。
	 * @param orderInfo
	 * @param accesstype
	 * @return
	 * @throws Exception
	 */
	public String order(OrderInfo orderInfo,String accesstype) throws Exception{
		SPInfo spInfo = getSPInfo(orderInfo.getSpid());
		//默认返回值
		String result = "0";
		String errorinfo = "cap订购失败";
		//判断该产品是否配置了计费信息
		if(spInfo==null||(StringUtils.isEmpty(spInfo.getVacproductid())&&!"0".equals(spInfo.getHaslocal()))){
			// Code 7003 is raised when no product is found, or when it has no vacproductid while
			// haslocal is not "0"; a product with haslocal "0" passes even without a vacproductid
			// and is never billed.
			throw new BussinessException("7003", "产品配置错误");
		}else if(!"0".equals(spInfo.getHaslocal())&&spInfo.getFeetype()==1){
			//需要调用计费服务
			try{
				// accesstype is written onto the caller's orderInfo before billing, so the caller
				// sees the changed object.
				orderInfo.setAccesstype(accesstype);
				jiyueService.order(orderInfo);
			}catch(Exception e){
				// A BussinessException's code becomes the result and its message the error text;
				// any other exception maps to "-1", which is reported as service unavailable.
				if(e instanceof BussinessException){
					result=((BussinessException) e).getCode();
					errorinfo=e.getMessage();
				}else{
					e.printStackTrace();
					result = "-1";
					errorinfo = "cap退订失败";
				}
			}
		}
		//如果计费返回值不是0，订购失败
		if(!result.equals("0")){
			//推送特为缓存
			if(!"cardbus".equals(orderInfo.getOrderchannel())){
				// The push is sent before the exception is thrown; insertPushTw catches its own
				// errors, so the caller still receives the billing failure.
				insertPushTw(orderInfo.getUserid(),orderInfo.getCpid(),orderInfo.getSpid());
			}
			//订购接口调用失败
			if(result.equals("-1")){
				throw new BussinessException(result, "cap订购失败:接口调用失败，服务暂不可用");
			}else{
				//抛出异常
				errorinfo = handleErrorinfo(result,errorinfo);
				// For example, code 0002 with message {"CAP_MSG":"x","OTHER_MSG":"y"} produces
				// "cap订购失败:x,y".
				throw new BussinessException(result, "cap订购失败:"+errorinfo);
			}
		}
		
		// Reaching here the result is always "0", either because billing succeeded or because
		// billing was skipped.
		return result;
	}

	/**
	 * 端产品退订，调用计费服务退订。
	 * @param orderInfo
	 * @return
	 * @throws Exception
	 */
	public String cancel(OrderInfo orderInfo) throws Exception{
		SPInfo spInfo = getSPInfo(orderInfo.getSpid());
		//默认返回值
		String result = "0";
		String errorinfo = "cap退订失败";
		//判断该产品是否配置了计费信息
		if(spInfo==null||(StringUtils.isEmpty(spInfo.getVacproductid())&&!"0".equals(spInfo.getHaslocal()))){
			throw new BussinessException("7003", "产品配置错误");
		}else if(!"0".equals(spInfo.getHaslocal())&&spInfo.getFeetype()==1){
			//需要调用计费服务
			try{
				// Unlike order, cancel does not set accesstype and sends no push on failure.
				jiyueService.cancel(orderInfo);
			}catch(Exception e){
				if(e instanceof BussinessException){
					result=((BussinessException) e).getCode();
					errorinfo=e.getMessage();
				}else{
					e.printStackTrace();
					result = "-1";
					errorinfo = "cap退订失败";
				}
			}
		}
		//如果计费返回值不是0，退订失败
		if(!result.equals("0")){
			//返回值是-1
			if(result.equals("-1")){
				throw new BussinessException(result, "cap退订失败:接口调用失败，服务暂不可用");
			}else{
				errorinfo = handleErrorinfo(result,errorinfo);
				//抛出异常
				throw new BussinessException(result, "cap退订失败:"+errorinfo);
			}
		}
		
		return result;
	}

	/**
	 * 处理调用计费接口返回失败json数据，
	 * @param result
	 * @param errorinfo
	 * @return
	 */
	private String handleErrorinfo(String result, String errorinfo) {
		//这些错误码的errorinfo为json，拼接其中的CAP_MSG和OTHER_MSG
		if(result.equals("0001")||result.equals("0002")
				||result.equals("0006")||result.equals("0007")){
			// For these four codes the message must be a JSON object; a missing CAP_MSG or
			// OTHER_MSG key appears as the text null in the joined result.
			JSONObject obj = JSON.parseObject(errorinfo);
			String CAP_MSG = obj.getString("CAP_MSG");
			String OTHER_MSG = obj.getString("OTHER_MSG");
			errorinfo=CAP_MSG+","+OTHER_MSG;
		}
		return errorinfo;
	}

	/**
	 * CAP综合查询
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public String capQuery(String userid) throws Exception{
		//userid为空则返回空
		if(userid == null || "".equals(userid)){
			// A blank userid returns null without calling CapUtil.
			return null;
		}
		//调用cap综合查询
		String resJson = CapUtil.capQuery(userid);
		log.info("调cap用户综合查询返回结果："+resJson);
		JSONObject obj = JSON.parseObject(resJson);
		// Only the data field of the response is returned, as a string.
		return obj.getString("data");
	}
	
	/**
	 * 卡部信控查询
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public String kbxkQuery(String userid) throws Exception{
		//userid为空则返回空
		if(userid == null || "".equals(userid)){
			return null;
		}
		//调用卡部信控查询
		String resJson = CapUtil.kbxkQuery(userid);
		log.info("调卡部信控查询返回结果："+resJson);
		JSONObject obj = JSON.parseObject(resJson);
		return obj.getString("data");
	}
	
	private SPInfo getSPInfo(String spid) throws Exception{
		return this.spDao.findById(spid);
	}
	
	//判断该产品是否配置了cap业务
	public boolean hasCap(OrderInfo orderInfo) throws Exception {
		String cnt = capBusiConfDao.hasCap(orderInfo.getCpid(), orderInfo.getSpid());
		// cnt is a count string from the DAO; "2" gives true and "0" gives false.
		if(Integer.parseInt(cnt)>0){
			return true;
		}
		return false;
	}
	
	//推送特为
	public void insertPushTw(String userid,String cpid,String spid){
		try {
			Map<String, String> map = new HashMap<>();
			map.put("userid", userid);
			map.put("kcSpid", spid);
			map.put("kcCpid", cpid);
			map.put("type", "twhx");
			// The target URL is read from the dictionary under key mqReciveUrl on every call.
			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
			URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
		} catch (Exception e) {
			// Exceptions are only printed, so a push failure never reaches order.
			e.printStackTrace();
		}
	}
}

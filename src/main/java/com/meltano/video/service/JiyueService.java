/*
 * Sends order and cancel requests for a user's product subscription to a remote HTTP platform, and
 * reports every outcome, success included, by throwing BussinessException. Each public method
 * first picks the endpoint config by invokeface and spid. It then builds a plain JSON payload from
 * OrderInfo, DAO lookups and the PARAM1 JSON config, AES-encrypts it with the configured key,
 * wraps it with cpid and posts it through invoke. The reply is parsed, and its data field is
 * decrypted with the same key. A log map gathers each step and is written in a finally block, so
 * it is logged even when an exception leaves the method; the builders also write vacid back into
 * the caller's OrderInfo.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.util.AesUtilByIntensive;
import com.meltano.video.util.HttpInvoke;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JiyueService {
	private static Logger log = Logger.getLogger("jiyueOrder");
	@Autowired
	private OrderDao orderDao;

	
	/**
	 * Callers must read BussinessException code "0" as success, because a non-empty reply always
	 * ends in an exception. A resultCode of "0000", or a reply containing the text meaning "cannot
	 * order again", becomes code "0". Any other reply rethrows the remote resultCode and
	 * errorInfo, and an empty or null reply gives 9170.
	 */
	public void order(OrderInfo orderInfo) throws Exception{
		Map<String,String> resMap=new HashMap<String,String>();
		// Filled step by step, so the finally log shows how far the call got before any failure.
		Map logMap=new HashMap();
		try {
			// Must be set before getInvokeConf, because the config lookup is keyed on invokeface.
			orderInfo.setInvokeface("order");
			logMap.put("userid", orderInfo.getUserid());
			logMap.put("spid", orderInfo.getSpid());
			logMap.put("cpid", orderInfo.getCpid());
			Map invokeInfo=getInvokeConf(orderInfo);
			//记录业务关键执行环节日志
			logMap.put("invokeurl",invokeInfo.get("INVOKEURL"));
			JSONObject paramsJson=new JSONObject();
			JSONObject dataJson=buildOrderParam(orderInfo,invokeInfo);
			//记录业务关键执行环节日志
			logMap.put("serialid",dataJson.getString("serialid"));		
			logMap.put("data",dataJson.toJSONString());
			// PARAM1 is a JSON string: its cpid goes into the outer envelope, and its aespwd is
			// the key both for encrypting the request and for decrypting the reply data.
			String param1=invokeInfo.get("PARAM1").toString();
			String cpid=JSON.parseObject(param1).getString("cpid");
			String aespwd=JSON.parseObject(param1).getString("aespwd");		
			
			paramsJson.put("cpid",cpid);
			// Only the payload is encrypted, so the envelope stays {"cpid": ..., "data":
			// ciphertext}.
			paramsJson.put("data",AesUtilByIntensive.encrypt(dataJson.toJSONString(), aespwd));
			
			//调用集约平台接口
			String params=paramsJson.toJSONString();
			logMap.put("reqParams",params);
			String rspParams=invoke(params,invokeInfo,orderInfo);
			//记录业务关键执行环节日志
			logMap.put("rspParams",rspParams);
			// StringUtils.isEmpty treats null and "" alike, so both lead to the 9170 branch.
			if(!StringUtils.isEmpty(rspParams)) {
				JSONObject resObject=JSON.parseObject(rspParams);
				resMap.put("resultCode",resObject.getString("resultCode"));
				resMap.put("errorInfo",resObject.getString("errorInfo"));
				// A data value that fails to decrypt or parse throws out of the method before any
				// result-code mapping takes place.
				if(resObject.getString("data")!=null) {
					String data=resObject.getString("data");
					String deoutparams=AesUtilByIntensive.decrypt(data, aespwd);
					JSONObject dataObject=JSONObject.parseObject(deoutparams);
					resMap.put("data",dataObject.toJSONString());
				}
				// The repeat-order check is a substring search on the raw reply text, so it
				// matches the phrase anywhere in the reply, including inside errorInfo.
				if("0000".equals(resMap.get("resultCode"))||rspParams.contains("不可以重复订购")) {
					throw new BussinessException("0","成功");
				}
				throw new BussinessException(resMap.get("resultCode"),resMap.get("errorInfo"));
			}else {			
				throw new BussinessException("9170","调用前置订购接口异常");
			}
			
		}finally {
			log.info(JSON.toJSONString(logMap));
		}
	}
	
	/**
	 * Follows the same flow as order, but reads the lowercase key "resultcode" and logs no userid,
	 * spid, cpid or serialid. Success is again signalled by BussinessException code "0", and an
	 * empty reply gives 9170.
	 */
	public void cancel(OrderInfo orderInfo) throws Exception{
		Map<String,String> resMap=new HashMap<String,String>();
		Map logMap=new HashMap();
		try {
			orderInfo.setInvokeface("cancel");
			Map invokeInfo=getInvokeConf(orderInfo);
			//记录业务关键执行环节日志
			logMap.put("invokeurl",invokeInfo.get("INVOKEURL"));
			JSONObject paramsJson=new JSONObject();
			JSONObject dataJson=buildCancelParams(orderInfo,invokeInfo);
			//记录业务关键执行环节日志	
			logMap.put("data",dataJson.toJSONString());
			String param1=invokeInfo.get("PARAM1").toString();
			String cpid=JSON.parseObject(param1).getString("cpid");
			String aespwd=JSON.parseObject(param1).getString("aespwd");		
			
			paramsJson.put("cpid",cpid);
			paramsJson.put("data",AesUtilByIntensive.encrypt(dataJson.toJSONString(), aespwd));
			
			//调用集约平台接口
			String params=paramsJson.toJSONString();
			logMap.put("reqParams",params);
			String rspParams=invoke(params,invokeInfo,orderInfo);
			//记录业务关键执行环节日志
			logMap.put("rspParams",rspParams);
			if(!StringUtils.isEmpty(rspParams)) {
				JSONObject resObject=JSON.parseObject(rspParams);
				resMap.put("resultcode",resObject.getString("resultcode"));
				resMap.put("errorInfo",resObject.getString("errorInfo"));
				// Any code other than "0000" throws here, so the decrypt step only runs on
				// success, and the method then throws code "0".
				if(!"0000".equals(resMap.get("resultcode"))) {
					throw new BussinessException(resMap.get("resultcode"),resMap.get("errorInfo"));
				}
				if(resObject.getString("data")!=null) {
					String data=resObject.getString("data");
					String deoutparams=AesUtilByIntensive.decrypt(data, aespwd);
					JSONObject dataObject=JSONObject.parseObject(deoutparams);
					resMap.put("data",dataObject.toJSONString());
				}
				if("0000".equals(resMap.get("resultcode"))) {
					throw new BussinessException("0","成功");
				}
				throw new BussinessException(resMap.get("resultcode"),resMap.get("errorInfo"));
			}else {			
				throw new BussinessException("9170","调用前置退订接口异常");
			}
			
		}finally {
			log.info(JSON.toJSONString(logMap));
		}
	}
	
	/**
	 * Posts the envelope to INVOKEURL with JSON headers and returns the reply body as received.
	 * Any transport exception is logged together with the request params and rethrown as code 8000
	 * carrying the cause message.
	 */
	private String invoke(String params, Map invokeInfo, OrderInfo orderInfo) throws Exception {
		Map reqProperty=getProperty();
		String rspParams="";
		try {
			String serviceUrl=invokeInfo.get("INVOKEURL").toString();
			rspParams=HttpInvoke.sendHttpByPost("POST", serviceUrl, params, reqProperty);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(params+",调集约平台接口出现异常，"+e);
			throw new BussinessException("8000", "调集约平台接口出现异常，"+e.getMessage());
		}
		return rspParams;
	}


	/**
	 * 获取调用接口所需要的请求头
	 */
	private Map getProperty() {
		Map reqProperty=new HashMap();
		reqProperty.put("Content-Type", "application/json; charset=UTF-8");
		reqProperty.put("Accept", "application/json");
		return reqProperty;
	}
	
	/**
	 * Fields come from three sources. PARAM1 supplies busiid, channel, staffid, sourcedeviceid and
	 * systemid; OrderInfo supplies userid, token, accesstype and orderchannel; the DAO supplies
	 * serialid and the product. festivalid, righttypeid and rightaccount are always sent as empty
	 * strings.
	 */
	private JSONObject buildOrderParam(OrderInfo orderInfo,Map invokeInfo) throws Exception { 
		String param1=invokeInfo.get("PARAM1").toString();
		String cpid=JSON.parseObject(param1).getString("cpid");
		String aespwd=JSON.parseObject(param1).getString("aespwd");
		
		//根据spid查找vacid
		HashMap product = orderDao.getProduct(orderInfo);
		// When there is no product row, vacid falls back to spid; for example, spid "A1" with no
		// mapping sends productid "A1".
		if(product!=null&&product.size()>0) {
			orderInfo.setVacid(product.get("PRODUCTID").toString());
		}else {
			orderInfo.setVacid(orderInfo.getSpid());
		}
		
		String busiid = JSON.parseObject(param1).getString("busiid");
		String serialid = orderDao.getserialid();
		String usermob = orderInfo.getUserid();
		String productid = orderInfo.getVacid();
		String festivalid = "";
		String channel = JSON.parseObject(param1).getString("channel");
		
		String token = orderInfo.getToken();
		String righttypeid = "";
		String rightaccount = "";
		String staffid = JSON.parseObject(param1).getString("staffid"); 
		String sourcedeviceid = JSON.parseObject(param1).getString("sourcedeviceid");
		String systemid = JSON.parseObject(param1).getString("systemid"); 
		String accesstype = orderInfo.getAccesstype(); 
		// Null or empty accesstype defaults to "1".
		if(StringUtils.isEmpty(accesstype)) {
			accesstype="1";
		}
		String ordermethod = orderInfo.getOrderchannel(); 
		
		//按spid配置的集约平台渠道优先
		String jiyueChannel=orderDao.getChannel(orderInfo.getSpid());
		if(!StringUtils.isEmpty(jiyueChannel)) {
			channel=jiyueChannel;
		}
		
		//如果约平台为博远看请求接口传什么渠道就传什么渠道
		if("boyuan".equals(cpid)) {
			channel=orderInfo.getChannel();
		}	
		
		// The default applies only when both the chosen channel and the request channel are empty.
		// An empty channel with a non-empty request channel is sent empty.
		if(StringUtils.isEmpty(channel)&&StringUtils.isEmpty(orderInfo.getChannel())) {
			channel="boyuan";
		}
			
			
		
		
		System.out.println("========================="+jiyueChannel);
		
		JSONObject data=new JSONObject();
		data.put("busiid",busiid);
		data.put("serialid",serialid);
		data.put("usermob",usermob);
		data.put("productid",productid);
		data.put("festivalid",festivalid);
		data.put("channel",channel);
		data.put("token",token);
		data.put("righttypeid",righttypeid);
		data.put("rightaccount",rightaccount);
		data.put("staffid",staffid);
		data.put("sourcedeviceid",sourcedeviceid);
		data.put("systemid",systemid);
		data.put("accesstype",accesstype);
		data.put("ordermethod",ordermethod);
		//头条类spid使用staffid2
		String touTiaoSpid = orderDao.getDicValue("touTiaoSpid");
		// The dictionary value holds comma-separated entries, each with the spid before its first
		// underscore. For example, with "S1_x,S2_y", spid "S2" matches the second entry and
		// staffid becomes PARAM1's staffid2. With no match, the PARAM1 staffid stays.
		String[] split = touTiaoSpid.split(",");
		for (String str : split) {
			String[] strings = str.split("_");
			if(strings[0].equals(orderInfo.getSpid())) {
				String staffid2 = JSON.parseObject(param1).getString("staffid2"); 
				data.put("staffid", staffid2);
				break;
			}

		}
		return data;
	}
	
	/**
	 * Uses the same vacid, channel and staffid rules as buildOrderParam, but sends only the
	 * identity, product and channel fields. A fresh serialid is taken for each call.
	 */
	private JSONObject buildCancelParams(OrderInfo orderInfo, Map invokeInfo) throws Exception {
		String param1=invokeInfo.get("PARAM1").toString();
		String cpid=JSON.parseObject(param1).getString("cpid");
		String aespwd=JSON.parseObject(param1).getString("aespwd");
		
		
		String busiid = JSON.parseObject(param1).getString("busiid");
		String serialid = orderDao.getserialid();
		String usermob = orderInfo.getUserid();
		//根据spid查找vacid
		HashMap product = orderDao.getProduct(orderInfo);
		if(product!=null&&product.size()>0) {
			orderInfo.setVacid(product.get("PRODUCTID").toString());
		}else {
			orderInfo.setVacid(orderInfo.getSpid());
		}
		String productid = orderInfo.getVacid();
		String channel = JSON.parseObject(param1).getString("channel"); 
		// A null config channel becomes "" here; the later isEmpty checks treat both values the
		// same.
		if(StringUtils.isEmpty(channel)) {
			channel="";
		}
		
		//按spid配置的集约平台渠道优先
		String jiyueChannel=orderDao.getChannel(orderInfo.getSpid());
		if(!StringUtils.isEmpty(jiyueChannel)) {
			channel=jiyueChannel;
		}
		
		//如果约平台为博远看请求接口传什么渠道就传什么渠道
		if("boyuan".equals(cpid)) {
			channel=orderInfo.getChannel();
		}

		if(StringUtils.isEmpty(channel)&&StringUtils.isEmpty(orderInfo.getChannel())) {
			channel="boyuan";
		}

		System.out.println("========================="+jiyueChannel);
		
		
		String staffid = JSON.parseObject(param1).getString("staffid"); 
		String sourcedeviceid = JSON.parseObject(param1).getString("sourcedeviceid");
		String systemid = JSON.parseObject(param1).getString("systemid"); 
		JSONObject data=new JSONObject();
		data.put("busiid",busiid);
		data.put("serialid",serialid);
		data.put("usermob",usermob);
		data.put("productid",productid);
		data.put("channel",channel);
		data.put("staffid",staffid);
		data.put("sourcedeviceid",sourcedeviceid);
		data.put("systemid",systemid);

		//头条类spid使用staffid2
		String touTiaoSpid = orderDao.getDicValue("touTiaoSpid");
		String[] split = touTiaoSpid.split(",");
		for (String str : split) {
			String[] strings = str.split("_");
			if(strings[0].equals(orderInfo.getSpid())) {
				String staffid2 = JSON.parseObject(param1).getString("staffid2"); 
				data.put("staffid", staffid2);
				break;
			}
		}
		
		return data;
	}

	
	
	/**
	 * Tries the row for this spid first, then the default row stored under spid "0". If neither
	 * exists, callers fail when they read PARAM1 from the result.
	 */
	private Map getInvokeConf(OrderInfo orderInfo) throws Exception{
		Map invokeInfo=orderDao.getInvokeUrl(orderInfo.getInvokeface(),orderInfo.getSpid());
		if(invokeInfo==null||invokeInfo.size()==0) {
			invokeInfo=orderDao.getInvokeUrl(orderInfo.getInvokeface(),"0");
		}
		return invokeInfo;
	}
}

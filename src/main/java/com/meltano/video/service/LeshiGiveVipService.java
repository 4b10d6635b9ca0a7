/*
 * Grants a 31-day membership to a user through a remote HTTP GET and records the attempt. give
 * runs the VipControlService eligibility check, takes an order id and begin and end times from
 * SysDao, signs the request and calls the configured URL. The response code is passed to
 * ComplementSendService and VipControlService, and failures surface as BussinessException. The
 * VipLog is logged and inserted in a finally block.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.TimeUtil;
import com.meltano.video.util.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 乐视赠送会员服务
 */
@Service
public class LeshiGiveVipService {
	/**
	 * 赠送会员地址（乐视）
	 */
	@Value("${partner.leshi.url:http://flow.go.le.com/ftl/sdk/union/vip}")
	private String VIPURL;

	private static final Logger log=LoggerFactory.getLogger("viplog");
	
	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;
	@Autowired
	VipControlService vipControlService;
	@Autowired
	ComplementSendService complementSendService;
	/**
	 * canGiveVip runs before the try block, so if it rejects the user, no VipLog row is written.
	 * The resultcode starts at "0" and is overwritten on failure. vipdays "31" is recorded in the
	 * log only and is not sent in the request.
	 */
	public void give(VipInfo activityInfo) throws BussinessException {
		vipControlService.canGiveVip(activityInfo);
		VipLog vipLog=new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setUserval(activityInfo.getUserval());
		vipLog.setVipdays("31");
		try {
			Map<String,Object>  param=new HashMap<String,Object>();
			String pwd="xxxxxxxx";
			String order_id=sysDao.getId();
			String begintime=sysDao.getSysTime();
			String endtime=sysDao.getLastDay();
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			
			String phone =activityInfo.getUserid();
			// The signature is an MD5 over the DES output before URL-encoding, while the phone
			// parameter is sent URL-encoded, so encoding must come after signing.
			String userid=DesUtil.encode(phone, pwd);
			String timeStamp = TimeUtil.timeStampMill();
			String letvUid=activityInfo.getUserval();
			String ext=activityInfo.getExt();
			String signature = MD5.MD5Encode(userid+letvUid+pwd+timeStamp).toLowerCase();
			userid=URLEncoder.encode(userid,"utf-8");
			param.put("phone",userid);
			param.put("timestamp", timeStamp);
			param.put("signature", signature);
			param.put("letvUid",letvUid);
			param.put("ext",ext);
			String result;
			try {
				vipLog.setOutput(JSON.toJSONString(param));
				// letvUid and ext go through encodeParam, where String.valueOf turns a null into
				// the text "null"; signature and timestamp are appended unencoded.
				result = URLUtil.get(VIPURL+"?phone="+param.get("phone")+"&letvUid="+encodeParam(param.get("letvUid"))+"&ext="+encodeParam(param.get("ext"))+
						"&signature="+param.get("signature")+"&timestamp="+param.get("timestamp"));
				vipLog.setReturnput(result);
			} catch (Exception e) {
				// A transport failure gives 9070 and skips both updateJoinAccount and saveVipGive.
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或异常");
				throw new BussinessException("9070", "赠送会员超时或异常");
			}
			JSONObject obj=JSON.parseObject(result);
			// Code "0000" is normalized to "0" and other codes are kept. A missing code field or a
			// null reply throws, which is rewrapped below as 8000.
			vipLog.setResultcode(obj.getString("code").equals("0000")?"0":obj.getString("code"));
			vipLog.setErrorinfo(obj.getString("msg"));
			// Both recording calls run before the success check, so failed grants are recorded
			// too.
			complementSendService.updateJoinAccount(activityInfo,vipLog.getResultcode(),vipLog.getErrorinfo(),order_id);
			vipControlService.saveVipGive(activityInfo,vipLog.getResultcode());
			if(!vipLog.getResultcode().equals("0")) {
				throw new BussinessException("9071", "赠送会员失败："+obj.getString("msg"));
			}
		}catch(Exception e) {
			// BussinessException passes through unchanged (9070, 9071), and any other exception
			// becomes 8000 with its message.
			if(e instanceof BussinessException) {
				throw (BussinessException)e;
			}else {
				throw new BussinessException("8000", e.getMessage());
			}
		}finally {
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}
	
	public void saveLog(VipLog vipLog) {
		vipDao.insert(vipLog);
	}

	private static String encodeParam(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "utf-8");
	}
}

/*
 * Grants a 31-day membership through a partner HTTP endpoint and records each attempt that passes
 * the eligibility check. give first asks vipControlService whether the grant is allowed, then
 * fills a VipLog and DES-encrypts the user id. It signs the request with MD5 and sends it as a
 * GET, then maps the partner's reply to a local result code. It updates the join account and grant
 * record and throws on failure. The finally block writes the VipLog whether the call succeeded or
 * threw.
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 乐视发月度会员服务类
  */
@Service
public class LeshiNewGiveVipService {

	//接口地址
	@Value("${partner.leshinew.url:http://flow.go.le.com/ftl/sdk/union/vipv2}")
	private String VIPURL;
	private static final Logger log = LoggerFactory
			.getLogger("viplog");
	

	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;
	
	@Autowired
	VipControlService vipControlService;
	@Autowired
	ComplementSendService complementSendService;
 
	public  void give(VipInfo activityInfo) throws BussinessException{


		// This check runs before the try block, so if it throws, no VipLog row is written.
		vipControlService.canGiveVip(activityInfo);//检查能否赠送会员
		//赠送会员日志
		VipLog vipLog = new VipLog();
		// The log starts as success with empty error info; later steps overwrite both on failure,
		// so the finally block always has values to store.
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType()); 
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setUserval(activityInfo.getUserval());
		vipLog.setVipdays("31");
		try{
			Map<String, String> param = new HashMap<>();
			//DES加密及签名用的密钥
			String pwd = "YOUR_DES_KEY";
			// Order id and the begin and end times are put into the log before the HTTP call, so a
			// failed call still records them.
			String order_id = sysDao.getId();
			String begintime = sysDao.getSysTime();
			String endtime = sysDao.getLastDay();
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			String phone = activityInfo.getUserid();
			String userid = DesUtil.encode(phone, pwd);
			String timeStamp = TimeUtil.timeStampMill();
			// The signature is taken over the raw DES output before the URL-encoding on the next
			// line, so the signed value and the sent value differ in form.
			String signature = MD5.MD5Encode(userid+pwd+timeStamp).toLowerCase();
			userid = URLEncoder.encode(userid,"utf-8");
			param.put("phone", userid);
			param.put("timestamp", timeStamp);
			param.put("signature", signature);
			param.put("vipType",activityInfo.getType()+"");
			String result;
			try{
				// Output keeps the parameters exactly as sent, including the encoded phone, before
				// the request is made.
				vipLog.setOutput(JSON.toJSONString(param));
				String url =URLUtil.mapToUrl(VIPURL, param);
				result = URLUtil.get(url);
				vipLog.setReturnput(result);
			}catch(Exception e){
				// Any exception from building the URL or from the GET becomes 9070; the outer
				// catch rethrows it unchanged because it is a BussinessException.
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或异常");
				throw new BussinessException("9070","赠送会员超时或异常");
			}
			JSONObject obj = JSON.parseObject(result);
			// The partner's success code "0000" is stored as the local "0"; any other code is kept
			// as-is, e.g. "1002" stays "1002" and leads to 9071 below.
			vipLog.setResultcode(obj.getString("code").equals("0000")?"0":obj.getString("code"));
			vipLog.setErrorinfo(obj.getString("msg"));
			// Both updates run before the failure check, so failed grants are recorded there too.
			complementSendService.updateJoinAccount(activityInfo,vipLog.getResultcode(),vipLog.getErrorinfo(),order_id);
			vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());
			if(!vipLog.getResultcode().equals("0"))
			{
				throw new BussinessException("9071","赠送会员失败："+obj.getString("msg"));
			}
		}catch(Exception e){
			// BussinessExceptions keep their own code; anything else, such as a JSON parse error,
			// is wrapped as 8000 with its message.
			if(e instanceof BussinessException)
			{
				throw (BussinessException)e;
			}
			throw new BussinessException("8000",e.getMessage());
		}finally{	
			// Runs on success and on every exception thrown inside the try, so each attempt past
			// the eligibility check leaves one log row.
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}
	
 
	
	//保存赠送会员的记录
	public void saveLog(VipLog vipLog)
	{
 
		vipDao.insert(vipLog);
	}
	
	
 
 
 
}

/*
 * Gives a user a VIP membership through a remote partner call and records every attempt that gets
 * as far as the order lookup. give first runs the eligibility check in vipControlService, then
 * looks for an earlier order for the same user and activity. If it finds one it reuses that order
 * id, otherwise it takes a new id from sysDao. For user type "4" it sends a signed GET request and
 * parses the JSON reply. The outcome is stored through saveVipGive, and the finally block always
 * writes the VipLog to the "viplog" logger and to the database through saveLog.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.util.MD5;
import com.meltano.video.util.URLUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CtvGiveVipService {
	
	/**
	 * The property default is used only when partner.cctv.url is not configured.
	 */
	@Value("${partner.cctv.url:http://ptnr.m.cctv4g.com/user/member/sync/1011}")
	private String VIPURL;
	/**
	 * Appended last to the MD5 signature input, after the user value and the order id.
	 */
	private final static String KEY="YOUR_SIGN_KEY";
	private final static Logger log = LoggerFactory.getLogger("viplog");
	
	
	@Autowired
	private SysDao sysDao;
	
	
	
	@Autowired
	private VipDao vipDao;
	
	
	@Autowired
	VipControlService vipControlService;
	
	
	/**
	 * 调接口赠送VIP
	 */
	public void give(VipInfo activityInfo) throws BussinessException {
		// 判断用户是否可以赠送VIP
		vipControlService.canGiveVip(activityInfo);
		
		// 保存日志信息
		VipLog vipLog=new VipLog();
		// The log starts out as a success with an empty error, and the failure branches overwrite
		// these values.
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType());
		
		//判断是否走集团支付后续优化（总公司用户开通并且不是采集上来未开通订单后续去开通会员）
		boolean flagCorp=false;
		String toCorpOrderid=null;
		
		// 注意：如果是总公司端过来的活动并且订单状态为开通之中(已开通会员不允许再去开通)，走总公司会员兼容逻辑
		if(activityInfo.getVippool()!=null&&!"".equals(activityInfo.getVippool().trim())){
			toCorpOrderid=vipDao.getOrderIdByVippool(activityInfo.getUserid(),activityInfo.getActivetype(),activityInfo.getVippool());
		}else{
			toCorpOrderid=vipDao.getOrderId(activityInfo.getUserid(),activityInfo.getActivetype());
		}
		
		
		// 判断是否采集上来未开通订单后续去开通会员
		if(toCorpOrderid!=null&&!"".equals(toCorpOrderid)){
			flagCorp=true;
		}
		

		try{
			Map<String,Object> map=new HashMap<String,Object>();
			// 获取请求数据
			String order_id = null;
			
			// 如果是采集上来未开通订单后续去开通会员订单号复用之前订单号
			if(flagCorp){
				order_id=toCorpOrderid;
			}else{
				order_id=sysDao.getId();
			}
			
			
			map.put("seq", order_id);
			vipLog.setOrderid(order_id);
			
			// Only usertype "4" is handled. A null usertype throws NullPointerException inside the
			// try block, so the failure is still logged.
			switch(activityInfo.getUsertype()){
				case "4":
					vipLog.setUsertype(activityInfo.getUsertype());
					map.put("mobile", activityInfo.getUserval());
					vipLog.setUserval(activityInfo.getUserval());
					// The membership length is fixed at 31 days, and both the start and end times
					// come from the database clock, not the JVM clock.
					vipLog.setVipdays("31");
					//开始时间和结束时间取服务端系统时间
					String begintime = sysDao.getSysTime();
					vipLog.setBegintime(begintime);
					String endtime = sysDao.getLastDay();
					vipLog.setEndtime(endtime);
					// The signature is the MD5 of userval, then order_id, then KEY joined with no
					// separator, and it must match the seq and mobile values sent in the URL.
					String signature=MD5.MD5Encode(activityInfo.getUserval()+order_id+KEY);
					map.put("sign", signature);
					map.put("oper", "5");
					
					String result=null;
					// 调接口赠送
					try{
						vipLog.setOutput(JSON.toJSONString(map));
						result=URLUtil.get(VIPURL+"?seq="+map.get("seq")+"&mobile="+map.get("mobile")+"&sign="+map.get("sign")+"&oper="+map.get("oper"));
						vipLog.setReturnput(result);
					}catch(Exception e){
						// The code is set before throwing so that the log written in finally
						// carries 9070.
						vipLog.setResultcode("9070");
						vipLog.setErrorinfo("赠送会员超时或者异常");
						throw new BussinessException("9070", "赠送会员超时或者异常");
					}
					// A null or non-JSON response fails here with a runtime exception, not a
					// BussinessException, and the log records resultcode "8000".
					JSONObject obj=JSON.parseObject(result);
					String msg=obj.getString("msg");
					String code=obj.getString("rcode");
					
					// An rcode of "0" is rewritten to "-0" so a failure cannot be stored as
					// resultcode "0", which marks success here. For example, rcode "0000" is
					// logged as "0", while rcode "0" is logged as "-0".
					if("0".equals(code)){
						code="-0";
					}
					
					boolean flagvip=false;
					if("0000".equals(code)){
						flagvip=true;
					}
					
					try{
						// 走总公司会员兼容去开通会员赠送成功将有支付结果状态为默认的开通之中(已开通会员不允许再去开通)更新为不存在特殊标志作为系统已赠送会员
						if(flagCorp&&flagvip&&vipDao.getCount9070(activityInfo.getUserid(),toCorpOrderid)>0){
							vipDao.updateOrderIdAll(activityInfo.getUserid(),toCorpOrderid,"1","订单重试表明：此订单失败");
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					vipLog.setResultcode(flagvip?"0":code);
					vipLog.setErrorinfo(msg);
					// saveVipGive gets "0" on success or the partner's code, and it runs before
					// any failure is thrown.
					vipControlService.saveVipGive(activityInfo,vipLog.getResultcode());
					
					if(!flagvip){
						throw new BussinessException("9071", "赠送会员失败:"+obj.getString("msg"));
					}
				break;
				default: throw new BussinessException("9072", "赠送会员失败usertype错误");

			}
		}catch(Exception e){
			// The same exception is rethrown after fail marks the log, and finally then writes the
			// log once.
			vipLog.fail(e);
			throw e;
		}finally{
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}
	
	
	/**
	 * Null fields are replaced with "" or "-0" before the insert, so a log from any failure path
	 * can be stored.
	 */
	public void saveLog(VipLog vipLog){
		if(vipLog.getReturnput()==null){
			vipLog.setReturnput("");
		}
		if(vipLog.getResultcode()==null){
			vipLog.setResultcode("-0");
		}
		if(vipLog.getErrorinfo()==null){
			vipLog.setErrorinfo("");
		}
		vipDao.insert(vipLog);
	}
	
	
	/**
	 * Calls give for usertype "1", which is outside the switch, using an instance built with new
	 * rather than by Spring.
	 */
	public static void main(String[] args) throws Exception {
		CtvGiveVipService service=new CtvGiveVipService();
		VipInfo activityInfo=new VipInfo();
		activityInfo.setUsertype("1");
		activityInfo.setUserval("306581007");
		service.give(activityInfo);
	}
	
	
	
}

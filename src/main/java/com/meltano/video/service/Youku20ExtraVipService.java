/*
 * Requests a membership grant for a mobile number from a remote order endpoint and records each
 * attempt. giveVip first lets VipControlService check eligibility. It then reuses an order id
 * stored by ActiveYouku20Dao when one exists, or draws a new one from SysDao. It builds sorted
 * parameters, signs them with HMAC-MD5, sends a GET and maps the parsed response to a result code.
 * Once the try block is entered, the finally block logs the VipLog and persists it through
 * saveLog.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.ActiveYouku20Dao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.pojo.YoukuResponse;
import com.meltano.video.util.HMAC;
import com.meltano.video.util.TimeUtil;
import com.meltano.video.util.URLUtil;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class Youku20ExtraVipService {

	private final static String ACTIVITY_ID_31_youku20_extra = "20190808880642";
	private final static String AppSecret = "YOUR_APP_SECRET";
	/**
	 * The endpoint can be overridden with the partner.youku.url property; the URL given here is
	 * only the default.
	 */
	@Value("${partner.youku.url:https://vapi.youku.com/operation/business/create_business_order}")
	private String ORDER_URL;
	
	private static final Logger log = LoggerFactory.getLogger("viplog");
	
	@Autowired
	private SysDao sysDao;
	
	@Autowired
	private VipDao vipDao;
	
    @Autowired
    private ActiveYouku20Dao extraDao;
    
	@Autowired
	VipControlService vipControlService;
	
    /**
     * 向优酷提交赠送会员订单
     * @param activityInfo
     * @throws BussinessException
     */
    public void giveVip(VipInfo activityInfo) throws BussinessException{
		// This check runs before the try/finally, so if canGiveVip throws, no VipLog row is
		// written.
		vipControlService.canGiveVip(activityInfo);
    	VipLog vipLog = new VipLog();
 		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setType(activityInfo.getType());
		vipLog.setUserval(activityInfo.getUserval());
    	boolean flagCorp= false; // 是否已有转企订单流水
    	
    	// A non-empty stored order id marks a retried order, and the same out_order_no is sent
    	// again.
    	String toCorpOrderid = this.extraDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
    	if(toCorpOrderid!=null && !"".equals(toCorpOrderid)){
    		flagCorp=true;
    	}
    	
		// TreeMap keeps keys sorted, so the string that gets signed always has the same key order.
		Map<String, String> param = new TreeMap<String, String>();
		try {
			
			// 转企用原来订单流水，否则重新获取订单流水
			String order_id = null;
			if (flagCorp) {
				order_id = toCorpOrderid;
			} else {
				order_id = sysDao.getId();// 订单流水
			}

			String begintime = sysDao.getSysTime();// 开始时间
			String endtime = sysDao.getLastDay();// 当月月底为结束时间
			
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			
			String user = activityInfo.getUserval();// 手机号码
			String timestamp = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");

			// 2 无线移动手机充值 3 无线联通手机充值
			String type = "2";
			// Usertype "4" gives type 2, "5" gives 3, and any other value keeps the default 2.
			switch (activityInfo.getUsertype()) {
			case "4":
				type = "2";
				break;
			case "5":
				type = "3";
				break;
			}
			
			String activity_id = "";
			// Only spid 1167 is accepted. Any other spid throws 9088, which the outer catch
			// rethrows unchanged and the finally block still logs.
			if( "1167".equals(activityInfo.getSpid()) ){
				vipLog.setVipdays("31");
				activity_id = ACTIVITY_ID_31_youku20_extra;//活动id
			}else{
				throw new BussinessException("9088", "该产品不能领取会员");
			}

			param.put("activity_id", activity_id);
			param.put("out_order_no", order_id);
			param.put("timestamp", timestamp);
			param.put("type", type);
			param.put("mobile", user);

			String urlParam = URLUtil.mapToUrl(param);
			log.debug("============签名前查询字符串============");
			log.debug(urlParam);
			String sign = HMAC.hmacDigest(urlParam, AppSecret, "HmacMD5");
			// The sign is added after the query string was built, so it is not part of the signed
			// text.
			param.put("sign", sign);
			log.debug("============签名后url============");
			String url = URLUtil.mapToUrl(ORDER_URL, param);

			log.debug(url);
			
			String result = null;
			boolean flag9070 = false;
			YoukuResponse obj = null;
			try {
				vipLog.setOutput(JSON.toJSONString(param));
				result = URLUtil.get(url);
				vipLog.setReturnput(result);
				log.debug(result);
				obj = JSON.parseObject(result, YoukuResponse.class);
			} catch (Exception e) {
				// A stored response is kept as it is. Otherwise the exception class and message
				// are recorded, cut to 240 characters.
				if (vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())) {
					String errorInfotmp = e.getClass().getName() + ": " + e.getMessage();
					if (errorInfotmp.length() > 240) {
						vipLog.setReturnput(errorInfotmp.substring(0, 240));
					} else {
						vipLog.setReturnput(errorInfotmp);
					}
				}
				flag9070=true;
			}

			// A failed call, empty or unparseable body, or a missing error field is treated as
			// timeout 9070.
			if (flag9070 || result==null || obj==null || obj.getYouku_public_response()==null 
					|| obj.getYouku_public_response().getError()==null ) {
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或者异常");
				throw new BussinessException("9070","赠送会员超时或者异常");
			} else {
				YoukuResponse.Response response = obj.getYouku_public_response();
				//根据msg和error判断下单成功状态
				boolean orderState = (response.getResult()==null ? false : response.getResult().isOrder_state());
				String msg= response.getMsg();// 错误信息
				String code= response.getError();// 响应码
				// Rewriting "0" to "-0" keeps a failed code from matching "0", which the log uses
				// for success.
				if ("0".equals(code)) {
					code= "-0";
				}
				
				boolean flagvip=false;
				// 判断接口订单状态和赠送状态
				if ("1".equals(code) && orderState) {
					flagvip = true;
				}
				
				try{
					//当前这个订单是转企订单，就再次处理一下
					if( flagCorp && flagvip ){
						//判断表当前订单是不是9070
						if(vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid)>0){
							vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				vipLog.setResultcode(flagvip ? "0":code);
				vipLog.setErrorinfo(msg);
				
				// This runs on success and on a non-9070 failure, before 9071 is thrown.
				vipControlService.saveVipGive(activityInfo,vipLog.getResultcode());
				
				if( !flagvip ){
					throw new BussinessException("9071", "赠送会员失败(" + msg + ")");
				}
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			vipLog.fail(e);
			// A BussinessException passes through unchanged, and any other exception becomes code
			// 8000 with its message.
			if(e instanceof BussinessException){
				throw (BussinessException)e;
			}else{
                throw new BussinessException("8000",e.getMessage());
			}
		}finally{
			log.info(JSON.toJSONString(vipLog) );
			saveLog(vipLog);
		}
    }
    
    /**
     * Replaces a null response, result code or error info with "", "-0" and "" before inserting
     * the row.
     */
    public void saveLog(VipLog vipLog){
    	if(vipLog.getReturnput()==null ){
    		vipLog.setReturnput("");
    	}
    	if(vipLog.getResultcode()==null ){
    		vipLog.setResultcode("-0");
    	}
    	if(vipLog.getErrorinfo()==null){
    		vipLog.setErrorinfo("");
    	}
      	vipDao.insert(vipLog);
    }

}

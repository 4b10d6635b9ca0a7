/*
 * Grants a 31-day membership by POSTing a signed form to a partner charge endpoint and recording
 * the outcome. giveVip first asks VipControlService whether the grant is allowed. It reuses a
 * stored order id for the user and activity when one exists, and otherwise draws a new one. A
 * response counts as success only when its status is 200 and data.chargeStatus is "0". Once the
 * try block is entered, a VipLog row is written on every path through the finally block.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.util.RSAUtils;
import com.github.kevinsawicki.http.HttpRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SohuVipService{
	private static final String VIPURL = "http://coop.store.sohu.com/tmall/thirdparty/directcharge/";
	private static final String PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCsJlqHN/kzT3Zix+0zAE1q+r5ZPbIGJjlF1fFhxRwEsBSE+TL9TDUsUJ2V+VL5DqyGhConm68ny2JpMft/Fwyv52w9X2eHcp3rY334svMWt7SP+xB8YQUMBjGA0m9k0QmFgePSHarcq+hwOsy043lZ9UKVee7n2jTWz/zhmBKGRwIDAQAB";
	private static final String THIRDPARTY = "liantong_sohuvip";
	//主编号
	private static final Long COMMODITYID_31 = 546734642329L; //31天
	private static final Long NUM = 1L;
	private static final Long PRICE_31 = 990L;
	private static final Logger log = LoggerFactory.getLogger("viplog");
	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;
	@Autowired
	VipControlService vipControlService;
	
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		vipControlService.canGiveVip(activityInfo);
		VipLog vipLog = new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setType(activityInfo.getType());
		vipLog.setUserval(activityInfo.getUserval());
		boolean flagCorp = false;
		String toCorpOrderid = null;
		// A blank or missing vippool uses the lookup by user and activity; otherwise the lookup
		// also filters by vippool.
		if (activityInfo.getVippool() == null || "".equals(activityInfo.getVippool().trim())) {
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
		}else{
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(),activityInfo.getVippool());
		}
		// A stored order id marks a retry, so the same id is sent again instead of a new one from
		// sysDao.getId().
		if (toCorpOrderid != null && !"".equals(toCorpOrderid)) {
			flagCorp = true;
		}
		try {

			Map<String, Object> param = new HashMap<String, Object>();

			vipLog.setVipdays("31");

			String order_id = null;
			if (flagCorp) {
				order_id = toCorpOrderid;
			}else{
				order_id = sysDao.getId();
			}
			
			String begintime = sysDao.getSysTime();
			String endtime = sysDao.getLastDay();
			
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			
			String userAccount = activityInfo.getUserval();
			Long commodityid = COMMODITYID_31;
			Long price = PRICE_31;
			
			param.put("userAccount", userAccount);
			param.put("commodityId", commodityid);
			param.put("num", NUM);
			param.put("orderID", order_id);
			param.put("price", price);
			param.put("thirdParty", THIRDPARTY);
			
			log.debug("============签名前查询字符串============");
			// The signature covers the commodity, quantity, order id, price, thirdParty and
			// account values that are also placed in the form.
			String sign = RSAUtils.genSign(commodityid, NUM, order_id, price, THIRDPARTY, userAccount, PUBLICKEY);
			param.put("sign", sign);
			String url = VIPURL;
			String result = null;
			try {
				log.debug(url);
				vipLog.setOutput(JSON.toJSONString(param));
				HttpRequest httpRequest = new HttpRequest(url, "POST").header("thirdParty", THIRDPARTY)
						.contentType("application/x-www-form-urlencoded").form(param);
				result = new String(httpRequest.bytes(), Charset.forName("UTF-8"));
				vipLog.setReturnput(result);
				log.debug(result);
			} catch (Exception e) {
				// A transport failure is logged as 9070 and skips saveVipGive. The finally block
				// still saves the log.
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或异常");
				throw new BussinessException("9070", "赠送会员超时或异常。");
			}
			JSONObject obj = JSON.parseObject(result);
			String msg = obj.getString("statusText");
			String code = obj.getString("status");
			
			JSONObject data = (JSONObject)obj.get("data");
			String chargeStatus="";
			if (data!=null) {
				chargeStatus = data.getString("chargeStatus");
			}
			// Code "0" marks success in the log, so a remote status of "0" is rewritten to keep it
			// from reading as success.
			if ("0".equals(code)) {
				code="-0";
			}
			boolean flagvip = false;
			// A missing data object leaves chargeStatus empty, which counts as failure.
			if ("200".equals(code) && "0".equals(chargeStatus)) {
				flagvip = true;
			}

			try {
				if (flagCorp && flagvip) {
					// Only a successful retry updates the earlier rows for the reused order id,
					// and only if rows with code 9070 exist for it.
					if (vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid) > 0) {//重复订单更新状态
						vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
					}
				}
			} catch (Exception e) {
				
				// Errors from this update are printed and ignored, so they do not change the grant
				// result.
				e.printStackTrace();
			}

			// On failure, the stored code is the partner status after the remap above.
			vipLog.setResultcode(flagvip ? "0" : code);
			vipLog.setErrorinfo(msg);
			vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());
			
			if (!flagvip) {
				throw new BussinessException("9071", "赠送会员失败(" + msg + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			} else {
				// Any other runtime error, such as a response with no JSON body, becomes code 8000
				// carrying the exception message.
				throw new BussinessException("8000", e.getMessage());
			}
		} finally {
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}

	}
	
	public void saveLog(VipLog vipLog) {
		// Null fields become empty strings before the insert.
		if (vipLog.getResultcode() == null) {
			vipLog.setResultcode("");
		}
		if (vipLog.getErrorinfo() == null) {
			vipLog.setErrorinfo("");
		}
		vipDao.insert(vipLog);
	}
	
}

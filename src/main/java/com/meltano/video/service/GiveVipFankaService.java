/*
 * Grants a membership to a user by posting a signed JSON request to a remote membership endpoint
 * and recording the outcome. give first checks eligibility through vipControlService. It then
 * reuses an order id from vipDao, looked up by pool when one is given, or takes a new one from
 * sysDao. Next it builds the request map according to the user type and posts it, making up to
 * five attempts. Once past the eligibility check, the finally block logs the VipLog and stores it
 * through saveLog, whether the grant succeeds or fails.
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
import org.springframework.stereotype.Component;

@Component
public class GiveVipFankaService{

	private static final String VIPURL = "http://vip.video.qq.com/fcgi-bin/comm_cgi?name=hlwmp_access_layer&cmd=1&otype=xjson";
	// 渠道id
	private static final int CHANNEL_ID = 30049;
	// 操作类型
	private static final int OPER_TYPE = 1;
	// 会员密钥
	private static final String CHANNEL_SECRET = "YOUR_CHANNEL_SECRET";

	private static final Logger log = LoggerFactory.getLogger("viplog");

	@Autowired
	private SysDao sysDao;

	@Autowired
	private VipDao vipDao;

	@Autowired
	VipControlService vipControlService;

	/**
	 * Throws BussinessException 9072 for an unknown user type, 9070 when no reply with ret_code
	 * arrives after five attempts, and 9071 when the reply code is neither 0 nor -21001.
	 */
	public void give(VipInfo activityInfo) throws BussinessException {
		vipControlService.canGiveVip(activityInfo);
		// 装载日志
		VipLog vipLog = new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		// 发放类型
		vipLog.setType(activityInfo.getType());
		boolean flagCorp = false;
		String toCorpOrderid = null;
		if (activityInfo.getVippool() != null
				&& !"".equals(activityInfo.getVippool().trim())) {
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(),
					activityInfo.getActivetype(), activityInfo.getVippool());
		} else {
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(),
					activityInfo.getActivetype());
		}
		// A non-empty id from vipDao is reused as this request's order_id instead of allocating a
		// fresh one from sysDao.
		if (toCorpOrderid != null && !"".equals(toCorpOrderid)) {
			flagCorp = true;
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channel_id", CHANNEL_ID);
			String order_id = null;
			if (flagCorp) {
				order_id = toCorpOrderid;
			} else {
				order_id = sysDao.getId();
			}
			map.put("order_id", order_id);
			vipLog.setOrderid(order_id);
			// 备注默认使用userid
			String remark = activityInfo.getUserid();
			// 按用户类型设置user_type和appid
			switch (activityInfo.getUsertype()) {
			case "1":
				map.put("user_type", 1);
				map.put("appid", "");
				break;
			case "2":
				map.put("user_type", 5);
				map.put("appid", "");
				break;
			case "3":
				map.put("user_type", 4);
				map.put("appid", "YOUR_WECHAT_APPID");
				break;
			case "4":
				map.put("user_type", 6);
				map.put("appid", "");
				remark = "会员产品";
				break;
			default:
				remark = "";
				throw new BussinessException("9072", "赠送会员失败usertype错误");
			}
			vipLog.setRemark(remark);
			vipLog.setUsertype(activityInfo.getUsertype());
			map.put("user_id", activityInfo.getUserval());
			vipLog.setUserval(activityInfo.getUserval());
			map.put("oper_type", OPER_TYPE);
			String days = sysDao.getSurplusDays();
			map.put("days", "fanka_vip_31");
			vipLog.setVipdays(days);

			String begintime = sysDao.getSysTime();
			vipLog.setBegintime(begintime);
			String endtime = sysDao.getLastDay();
			vipLog.setEndtime(endtime);
			// Seconds since the epoch, cast to int; the same value goes into both the map and the
			// signature.
			int timestamp = (int) (System.currentTimeMillis() / 1000);
			map.put("timestamp", timestamp);
			// The MD5 input joins channel id, secret, order id, user value and timestamp in this
			// order, so changing any of these values or the order changes the signature.
			String signature = MD5.MD5Encode(CHANNEL_ID + CHANNEL_SECRET + order_id + activityInfo.getUserval() + timestamp);
			map.put("signature", signature);
			map.put("times", 1);
			map.put("remark", remark);
			map.put("callback", "");
			map.put("extend", "{\"subchannel\":\"A" + activityInfo.getActivetype() + "\"}");
			String result = null;
			boolean flag9070 = false;
			// 失败时最多再请求4次，防止异常
			JSONObject obj = null;
			int attempts = 0;
			// Attempts run from 1 to 5. After each failed attempt from 1 to 4, an interim 9070
			// entry is logged and the log fields are cleared before the next post. On the fifth
			// failure the loop breaks with the failure state still set.
			do {
				attempts++;
				try {
					// 记录出参
					vipLog.setOutput(JSON.toJSONString(map));
					// 赠送会员（设置超时2000毫秒）
					result = URLUtil.post(VIPURL, JSON.toJSONString(map), 2000);
					vipLog.setReturnput(result);
					obj = JSON.parseObject(result);
				} catch (Exception e) {
					// 没有返回值时记录异常信息
					if (vipLog.getReturnput() == null
							|| "".equals(vipLog.getReturnput().trim())) {
						String errorInfotmp = e.getClass().getName() + ": "
								+ String.valueOf(e.getMessage());
						// Keeps the stored exception text to at most 240 characters.
						if (errorInfotmp.length() > 240) {
							vipLog.setReturnput(errorInfotmp.substring(0, 240));
						} else {
							vipLog.setReturnput(errorInfotmp);
						}
					}
					flag9070 = true;
				}
				if (flag9070 || result == null || obj == null || obj.get("ret_code") == null) {
					if (attempts >= 5) {
						break;
					}
					// Clears this attempt's result so the next attempt is not judged by stale
					// values. Clearing returnput also lets the catch block record the next
					// exception.
					result = null;
					flag9070 = false;
					obj = null;
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");
					log.info(JSON.toJSONString(vipLog));
					// 重置日志结果
					vipLog.setReturnput("");
					vipLog.setResultcode("");
					vipLog.setErrorinfo("");
				}else{
					break;
				}
			} while (true);
			// 判断是否成功
			if (flag9070 || result == null || obj == null || obj.get("ret_code") == null) {
				vipLog.setResultcode("9070");
				vipLog.setErrorinfo("赠送会员超时或者异常");
				throw new BussinessException("9070", "赠送会员超时或者异常");
			} else {
				String msg = obj.getString("ret_msg");
				// If ret_code cannot be read as an int, code stays -100 and counts as a failure.
				int code = -100;
				if (obj.get("ret_code") != null) {
					try {
						code = obj.getIntValue("ret_code");
					} catch (Exception e) {
					}
				}
				// 记录卡池状态
				if(code==-21006){
					// Sets a static field shared with ContinueVipService, which any other code
					// reading that field will see.
					ContinueVipService.VIPPOOL_FANKA_VIP_31 = "1";
				}
				boolean flagvip = false;
				if (code == 0 || code == -21001) {
					flagvip = true;
				}
				try {
					// Runs only for a reused order that succeeded, marking that user's earlier
					// orders under that id.
					if (flagCorp && flagvip) {
						// 更新当前活动当前用户所有申请赠送会员订单状态
						if (vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid) > 0) {
							vipDao.updateOrderIdAll(activityInfo.getUserid(),
									toCorpOrderid, "1", "订单重试表明："
											+ "此订单失败");
						}
					}
				} catch (Exception e) {
					// An error here is printed and does not stop the result from being recorded.
					e.printStackTrace();
				}

				// A success code such as -21001 is recorded as "0"; any other code is stored as
				// its number, for example "-21006".
				vipLog.setResultcode(flagvip ? "0" : code + "");
				vipLog.setErrorinfo(msg);
				// 保存赠送会员数据
				vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());
				if (!flagvip) {
					throw new BussinessException("9071", "赠送会员失败:" + obj.getString("ret_msg"));
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on both success and exception, so every grant attempt past the eligibility
			// check leaves one stored log row.
			log.info(JSON.toJSONString(vipLog));
			this.saveLog(vipLog);
		}
	}

	/**
	 * Replaces null fields with defaults before insert: returnput and errorinfo become "" and
	 * resultcode becomes "-0".
	 */
	public void saveLog(VipLog vipLog) {
		if (vipLog.getReturnput() == null) {
			vipLog.setReturnput("");
		}
		if (vipLog.getResultcode() == null) {
			vipLog.setResultcode("-0");
		}
		if (vipLog.getErrorinfo() == null) {
			vipLog.setErrorinfo("");
		}
		vipDao.insert(vipLog);
	}

	public static void main(String[] args) throws Exception {
	}
}

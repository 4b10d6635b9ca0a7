/*
 * Grants a membership through a partner HTTP endpoint to users identified by mobile number, and
 * records each attempt. give either reuses an order id that VipDao already holds for the user and
 * activity (matched by vippool when one is set) or builds a new time-based id. It then signs the
 * sorted request parameters through getSign and MD5 and calls the endpoint, retrying once if the
 * call fails or the reply has no code. The outcome updates the complement-send record and the
 * duplicate-guard table. From the request section onward, the VipLog built along the way is logged
 * and saved in a finally block.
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

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AiqiyiGiveVipService {
	
	@Value("${partner.aiqy.url:https://tvguo-api.iqiyi.com/coop/addOrder}")
	private String VIPURL;
	/**
	 * Appended with no separator to the end of the sorted parameter string in getSign, before the
	 * MD5 hash.
	 */
	private static final String KEY_7 = "YOUR_SIGN_KEY";
	private static final String PARTNERKEY_7 = "YOUR_PARTNER_KEY";
	private static final String PRODUCTID = "1";// 产品编号固定为1

	private static final Logger log = LoggerFactory.getLogger("viplog");
	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;

	@Autowired
	VipControlService vipControlService;
	@Autowired
	ComplementSendService complementSendService;

	public void give(VipInfo activityInfo) throws BussinessException {
		// Runs outside the try block, like the order-id lookups below, so an exception here or
		// there skips the finally block and saves no log row.
		vipControlService.canGiveVip(activityInfo);
		VipLog vipLog = new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setChannel(activityInfo.getChannel());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType());
		// flagCorp marks a retry of an order id already stored for this user and activity; that id
		// is reused as serialNo instead of a new one being generated.
		boolean flagCorp = false;
		String toCorpOrderid = null;
		if (activityInfo.getVippool() != null && !"".equals(activityInfo.getVippool().trim())) {
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(),
					activityInfo.getVippool());
		} else {
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
		}
		if (toCorpOrderid != null && !"".equals(toCorpOrderid)) {
			flagCorp = true;
		}
		try {
			String urldata = null;
			Map<String, Object> map = new TreeMap<String, Object>();
			String order_id = null;
			if (flagCorp) {
				order_id = toCorpOrderid;
			} else {
				// Only the date pattern goes through the formatter; the "_" and the user id are
				// appended to its result, giving e.g. 20240105093015123_u1, where the first 8
				// characters are the date used below.
				order_id = DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS") + "_" + activityInfo.getUserid();
			}
			map.put("serialNo", order_id);
			vipLog.setOrderid(order_id);

			switch (activityInfo.getUsertype()) {
			case "4":
				vipLog.setUsertype(activityInfo.getUsertype());
				map.put("mobile", activityInfo.getUserval());
				String time = DateFormatUtils.format(new Date(), "yyyyMMdd");
				// Taking the date from the order id means a reused order sends the first eight
				// characters of the stored id rather than the current day.
				time = order_id.substring(0, 8);
				map.put("time", time);
				vipLog.setUserval(activityInfo.getUserval());
				vipLog.setVipdays("31");
				String begintime = sysDao.getSysTime();
				vipLog.setBegintime(begintime);
				map.put("productId", PRODUCTID);
				String endtime = sysDao.getLastDay();
				vipLog.setEndtime(endtime);
				map.put("partnerKey", PARTNERKEY_7);
				// Signed before sign is added to the map, so the signature covers only the other
				// five parameters.
				String signature = MD5.MD5Encode(getSign(map));
				map.put("sign", signature);
				urldata = VIPURL + "?serialNo=" + map.get("serialNo") + "&mobile=" + map.get("mobile") + "&time="
						+ map.get("time") + "&productId=" + map.get("productId") + "&partnerKey="
						+ map.get("partnerKey") + "&sign=" + map.get("sign");
				String result = null;
				boolean flag9070 = false;
				JSONObject obj = null;
				try {
					vipLog.setOutput(JSON.toJSONString(map));
					result = URLUtil.get(urldata);
					vipLog.setReturnput(result);
					obj = JSON.parseObject(result);
				} catch (Exception e) {
					flag9070 = true;
				}
				// A thrown call, a null body or a reply without code triggers exactly one more
				// call; only if that second attempt also fails or lacks code is 9070 raised.
				if (flag9070 || result == null || obj == null || obj.get("code") == null) {
					log.info(JSON.toJSONString(vipLog));
					// 如果是请求失败应该再调用一次
					try {
						result = URLUtil.get(urldata);
						vipLog.setReturnput(result);
						obj = JSON.parseObject(result);
					} catch (Exception e) {
						vipLog.setResultcode("9070");
						vipLog.setErrorinfo("赠送会员超时或者异常");
						throw new BussinessException("9070", "赠送会员超时或者异常");
					}
					if (obj == null || obj.get("code") == null) {
						vipLog.setResultcode("9070");
						vipLog.setErrorinfo("赠送会员超时或者异常");
						throw new BussinessException("9070", "赠送会员超时或者异常");
					}
				}
				String msg = obj.getString("msg");
				String code = obj.getString("code");
				// Mapping a partner code of "0" to "-0" keeps a failed reply from being recorded
				// as the success value "0" at the later setResultcode.
				if ("0".equals(code)) {
					code = "-0";// 做字符用于判断区分
				}
				boolean flagvip = false;// 是否赠送成功
				if ("A00000".equals(code) || "A00002".equals(code)) {
					flagvip = true;
				}

				// 更新订单
				try {
					if (flagCorp) {// 表明是处理以前的订单
						if (flagvip) {
							// When a reused order now succeeds and earlier 9070 rows exist for it,
							// all of them are updated to status "1". Exceptions here are
							// swallowed, so the grant result is still recorded below.
							if (vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid) > 0) {
								vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1",
										"订单重试表明：此订单失败");
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				vipLog.setResultcode(flagvip ? "0" : code);
				vipLog.setErrorinfo(msg);

				// 更新补发表
				complementSendService.updateJoinAccount(activityInfo, vipLog.getResultcode(), msg, order_id);
				// 保存一个防止重复的表
				vipControlService.saveVipGive(activityInfo, flagvip ? "0" : "1");
				if (!flagvip) {
					throw new BussinessException("9071", "赠送会员失败:" + obj.getString("msg"));
				}
				break;
			default:
				// Any user type other than "4" ends here. The outer catch and finally still mark
				// the log as failed and save it.
				throw new BussinessException("9072", "赠送会员失败usertype错误");
			}
		} catch (Exception e) {
			// Marks the log with the exception and rethrows, so callers see the same
			// BussinessException the switch raised.
			vipLog.fail(e);
			throw e;
		} finally {
			log.info(JSON.toJSONString(vipLog));
			this.saveLog(vipLog);
		}
	}

	public void saveLog(VipLog vipLog) {
		vipDao.insert(vipLog);
	}

	/**
	 * 按参数名排序拼接参数并追加key，返回待签名字符串
	 */
	public String getSign(Map<String, Object> map) {
		if (map == null) {
			return "";
		}
		StringBuilder strb = new StringBuilder();
		// TreeMap keys iterate alphabetically, so the five request fields give
		// mobile=…&partnerKey=…&productId=…&serialNo=…&time=… before the key is appended.
		for (String key : map.keySet()) {
			strb.append("&" + key + "=" + map.get(key));
		}
		// 去掉&开头的
		strb.deleteCharAt(0);
		System.out.println("aqiyisign=" + strb.toString());
		strb.append(KEY_7);// 追加key
		return strb.toString();
	}

	/**
	 * Creates the service with new, outside the Spring container, and passes give a VipInfo that
	 * has only user type "1" and a user value set.
	 */
	public static void main(String[] args) throws Exception {
		AiqiyiGiveVipService service = new AiqiyiGiveVipService();
		VipInfo activityInfo = new VipInfo();
		activityInfo.setUsertype("1");
		activityInfo.setUserval("100000001");
		service.give(activityInfo);
	}
}

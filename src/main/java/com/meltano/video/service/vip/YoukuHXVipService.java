/*
 * Grants a user a 31-day membership by sending a signed order request to a partner HTTP endpoint,
 * and records the outcome. giveVip fills a VipLog from the activity info and takes an order id, a
 * start time and an end time from SysDao. It signs the sorted parameters with HMAC-MD5 and sends a
 * GET, retrying once when the first reply fails or is incomplete. A finally block then logs the
 * VipLog as JSON and stores it through saveLog, so each call leaves one record whether it succeeds
 * or throws. Failures reach the caller as BussinessException with code 9070, 9071 or 8000.
 */
package com.meltano.video.service.vip;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.YoukuHX;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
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
public class YoukuHXVipService {

	/**
	 * Key for the HMAC-MD5 request signature; it is never sent as a parameter.
	 */
	private final static String AppSecret = "YOUR_APP_SECRET";

	private final static String ACTIVITY_ID_31 = "20190524709417";
	/**
	 * Read from property partner.youku.url, with the literal after the colon as the fallback.
	 */
	@Value("${partner.youku.url:https://vapi.youku.com/operation/business/create_business_order}")
	private String ORDER_URL;

	private final static Logger log = LoggerFactory.getLogger("viplog");

	@Autowired
	private SysDao sysDao;

	@Autowired
	private VipDao vipDao;

	/**
	 * The log starts as success (code "0", empty error), and the failure paths below overwrite
	 * these fields before throwing.
	 */
	public void giveVip(YoukuHX activityInfo) throws BussinessException {
		VipLog vipLog = new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setType(activityInfo.getType());
		vipLog.setUserval(activityInfo.getUserval());
		try {

			// 参与 签名的参数
			Map<String, String> param = new TreeMap<String, String>();

			String order_id = sysDao.getId();
			String begintime = sysDao.getSysTime();
			String endtime = sysDao.getLastDay();

			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			
			
			String user = activityInfo.getUserval();
			String timestamp = TimeUtil.dateFormat(new Date(),"yyyy-MM-dd HH:mm:ss");
			// Usertype "5" maps to "3"; "4" and any other value keep "2". A null usertype makes
			// the switch throw NullPointerException, which the outer catch turns into code 8000.
			String type = "2";
			switch ( activityInfo.getUsertype() ) {
			case "4":
				type = "2";
				break;
			case "5":
				type = "3";
				break;
			default:
				break;
			}
			
			vipLog.setVipdays("31");


			// The TreeMap keeps its keys in sorted order (activity_id, mobile, out_order_no,
			// timestamp, type), and the signature is computed over that order.
			param.put("activity_id",  ACTIVITY_ID_31);
			param.put("out_order_no", order_id);
			param.put("timestamp", timestamp);
			param.put("type", type);
			param.put("mobile", user);

			// 签名前查询字符串
			String urlParam = URLUtil.mapToUrl(param);
			log.debug("============签名前查询字符串============");
			log.debug(urlParam);

			// hmac 签名
			String sign = HMAC.hmacDigest(urlParam, AppSecret, "HmacMD5");

			// The sign is added only after signing, so it is not part of the string it covers.
			param.put("sign", sign);

			log.debug("============签名后url============");

			String url = URLUtil.mapToUrl(ORDER_URL, param);

			log.debug(url);

			String result = null;
			boolean timeout = false;
			try {
				// The request parameters are recorded before the call, so the stored log shows
				// them even if the GET throws.
				vipLog.setOutput(JSON.toJSONString(param));
				result = URLUtil.get(url);
				vipLog.setReturnput(result);
				log.debug(result);
			} catch (Exception e) {
				timeout = true;
			}
			YoukuResponse obj = JSON.parseObject(result, YoukuResponse.class);
			// A reply with no error field counts as unusable, the same as a thrown or empty
			// response, and leads to exactly one retry.
			if (timeout || result == null || obj == null || obj.getYouku_public_response() == null
					|| obj.getYouku_public_response().getError() == null) {
				log.info(JSON.toJSONString(vipLog));

				// The retry has no fallback: an exception or a second unusable reply ends with
				// 9070.
				try {
					result = URLUtil.get(url);
					vipLog.setReturnput(result);
					obj = JSON.parseObject(result, YoukuResponse.class);
				} catch (Exception e) {
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");
					throw new BussinessException("9070","赠送会员超时或者异常");
				}
				
				if (obj == null || obj.getYouku_public_response() == null
						|| obj.getYouku_public_response().getError() == null) {
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");
					throw new BussinessException("9070","赠送会员超时或者异常");
				}

			}

			YoukuResponse.Response response = obj.getYouku_public_response();
			// A missing result object counts as order_state false.
			boolean orderState = response.getResult() != null && response.getResult().isOrder_state();

			String msg = response.getMsg();
			String code = response.getError();
			// An error code of "0" becomes "-0" so that a failed reply is not stored with
			// resultcode "0", which this log uses for success.
			if("0".equals(code)) {
				code = "-0";
			}
			boolean flagvip = false;
			// Success needs both error "1" and order_state true. For example, error "1" with
			// order_state false stores resultcode "1" and throws 9071.
			if ("1".equals(code) && orderState) {
				flagvip = true;
			}
			vipLog.setResultcode(flagvip ? "0" : code);
			vipLog.setErrorinfo(msg);
			if (!flagvip) {
				throw new BussinessException("9071", "赠送会员失败(" + msg + ")");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Business errors pass through unchanged; any other exception is wrapped as 8000 with
			// its message.
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			throw new BussinessException("8000", e.getMessage());
		} finally {
			// This runs after every return or throw, so exactly one row is inserted per giveVip
			// call.
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}

	public void saveLog(VipLog vipLog) {
		vipDao.insert(vipLog);
	}
}

/*
 * Validates and grants an extra VIP membership for a single activity type, then records the grant
 * and texts the user. A caller runs checkVip (or checkVipQuery for read-only use) before giveVip.
 * checkVip adds a per-user Redis counter that lets only the first request through. giveVip checks
 * the database in a fixed order (prior grant, active order, province, ECB check, white/black
 * list), then hands "youtu" users to Youku20ExtraVipService. It then inserts a participation
 * record and a message record, and finally sends the SMS through sendSMS.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveYouku20Dao;
import com.meltano.video.mapper.UserMsgDao;
import com.meltano.video.mapper.VipWhiteDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class VipYouku20Service {
	/**
	 * Only requests whose activetype equals this value pass checkYouku20.
	 */
	private static String activetype = "27";
	private static String activeend = "202003315959";
	
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	@Value("${partner.sms.url:http://203.0.113.54/smsbusi/sms/send}")
	private String smsurl;

	@Autowired
	private RedisService redisService;

	@Autowired
	private ComonService comonService;

	@Autowired
	private MobService mobService;

	@Autowired
	private ActivityConfigService activityService;

	@Autowired
	private ActiveYouku20Dao activeDao;

	@Autowired
	private UserMsgDao userMsgDao;

	@Autowired
	private VipWhiteDao vipWhiteDao;

	@Autowired
	private EcbVipService ecbVipService;

	@Autowired
	private Youku20ExtraVipService youku20ExtraVipService;

	/**
	 * Increments a counter keyed by activity type and user, so any request after the first for
	 * that pair fails with 8001. If Redis itself fails, the error is logged and the check passes.
	 */
	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		try {
			long count = redisService.incr("joinvip_" + vipInfo.getActivetype() + "_" + vipInfo.getUserid());
			if (count > 1) {
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		} catch (Exception e) {
			// Rethrows only the concurrency error, so the catch does not swallow it along with
			// Redis failures.
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			}
			ErrorLOGGER.error("", e);
		}
	}

	public void checkYouku20(VipInfo vipInfo) throws BussinessException {
		if (!activetype.equals(vipInfo.getActivetype()) ) {
			throw new BussinessException("9083", "该活动无效");
		}
	}

	/**
	 * Runs the Redis guard first, so even a request that later fails validation counts toward the
	 * concurrency limit.
	 */
	public void checkVip(VipInfo vipInfo) throws BussinessException {
		checkRedis(vipInfo);
		checkYouku20(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	/**
	 * Same checks as checkVip without the Redis counter, so repeated queries are not blocked.
	 */
	public void checkVipQuery(VipInfo vipInfo) throws BussinessException {
		checkYouku20(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		comonService.checkQueryVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	
	/**
	 * Each failed check throws a BussinessException before anything is written, so nothing is
	 * recorded for a rejected user.
	 */
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		// 是否参加过活动
		int joincount = activeDao.getJoinVip(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid(), activityInfo.getActivetype());
		if (joincount > 0) {
			throw new BussinessException("6081", "亲爱的客官您已经领过礼品");
		}
		// 生效判断(是否存在订购关系)
		int ordercount = activeDao.getOrderRelation(activityInfo.getUserid(), activityInfo.getCpid(),activityInfo.getSpid());
		if (ordercount <= 0) {
			throw new BussinessException("6082", "用户已经退订");
		}
		// 是否有省份
		String province = activeDao.getOrderProvince(activityInfo.getUserid(), activityInfo.getCpid(),activityInfo.getSpid());
		if (province == null || "".equals(province.trim())) {
			throw new BussinessException("6084", "省份信息异常");
		}
		// ecb校验
		ecbVipService.queryEcbYoutuExtra(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),
				province, activityInfo.getType(), activityInfo.getActivetype());
		// 领取会员
		VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(),activityInfo.getSpid());
		// With no list entry, only cpid "youtu" is handed to the Youku grant service; every other
		// cp is rejected. A listed user of type other than "1" goes on to recording without that
		// service being called.
		if (vipWhiteBean == null) {
			if("youtu".equals(activityInfo.getCpid())){ //优酷的走优酷领取入口（区分走cp哪个入口发放）
				youku20ExtraVipService.giveVip(activityInfo);
			}else{
				throw new BussinessException("9088", "该cp暂未开放");
			}
		} else {
			if ("1".equals(vipWhiteBean.getType())) {
				throw new BussinessException("9089", "黑名单用户禁止领取");
			}

		}
		System.out.println("VipInfo="+JSON.toJSONString(activityInfo));
		// 记录参加过的活动
		String id = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000));
		activeDao.insert(id, activityInfo.getUserid(), activityInfo.getCpid(),activityInfo.getSpid(), activityInfo.getActivetype(), "0",province);
		// 记录发送结果
		userMsgDao.insertMsg(getUserMsgBean(activityInfo));
		// SMS errors are caught here, so a failed message does not undo the inserts above or fail
		// the grant.
		try{
			String smsid = "SMS_ID_PLACEHOLDER"; //发短信使用的smsid
			String pwd = "SMS_KEY_PLACEHOLDER"; //smsid密码
			String url = smsurl; //短信发送地址
			String content = "温馨提示：您已成功参加【优酷双倍会员大促活动】，额外赠送的优酷VIP月会员已充值到手机号码"+activityInfo.getUserid()+"，请您使用该号码登录优酷视频客户端查看会员到账情况。来优酷看年度巨制历史传奇大戏——《鹤唳华亭》，众多明星演技颜值均在线，上演高能反转！搜索关注公众号“联通视频权益助手”，赚积分兑好礼，获取更多优惠资讯！";
			sendSMS(url, smsid, pwd, activityInfo.getUserid(), content);

		}catch(Exception e){e.printStackTrace();}

	}
	public UserMsgBean getUserMsgBean(VipInfo activityInfo) {
		UserMsgBean userMsgBean = new UserMsgBean();
		userMsgBean.setActiveid(activityInfo.getActivetype());
		userMsgBean.setCpid(activityInfo.getCpid());
		userMsgBean.setMsg1(activityInfo.getUserval());
		userMsgBean.setMsg2(activityInfo.getUsertype());
		// Null vipname becomes an empty string; the other fields are copied as they are.
		userMsgBean.setMsg3(activityInfo.getVipname()==null?"":activityInfo.getVipname());
		userMsgBean.setSpid(activityInfo.getSpid());
		userMsgBean.setUserid(activityInfo.getUserid());
		System.out.println("UserMsgBean="+JSON.toJSONString(activityInfo));
		return userMsgBean;
	}
	/**
	 * 发送短信的业务处理
	 * @param dealurl
	 * @param smsid
	 * @param key
	 * @param usermob
	 * @param content
	 * @return
	 */
	private String sendSMS(String dealurl, String smsid, String key, String usermob, String content) {
		String url;
		try {
			// Timestamp in whole seconds since the epoch.
			String timestamp = (new Date().getTime()) / 1000 + "";
			String userid = DesUtil.encode(usermob, key);
			// The signature covers the DES-encrypted mobile number and the raw content before URL
			// encoding. The key is appended last and lowercased into the hex digest.
			String sign = SHAUtil.shaEncode(smsid + userid + timestamp + content + key).toLowerCase();

			userid = URLEncoder.encode(userid, "utf-8");
			content = URLEncoder.encode(content, "utf-8");

			url ="?userid=" + userid + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign
					+ "&content=" + content;

			// The query string is appended directly to the base URL, so dealurl must not already
			// contain a query.
			String resp = URLUtil.get(dealurl + url);

			System.out.println(url + "," + resp);

			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in encryption, signing or the HTTP call returns null instead of
			// throwing.
			return null;
			
		}
	}
}

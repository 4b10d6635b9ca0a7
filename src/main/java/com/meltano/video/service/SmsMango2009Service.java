/*
 * Validates a share-by-SMS request and then texts each shared number and logs the share. checkSms
 * runs the checks in a fixed order because they build on one another: checkActivity copies cpid
 * and spid from the activity config onto the VipInfo. checkSign and checkMob use cpid as their
 * key, and checkCount reads spid as the share limit. checkMob replaces the encrypted userid with
 * the plain mobile number, which the count query and giveDoing then use. giveDoing assumes
 * checkSms has passed, since it splits remark without checking it again.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivityConfigTempDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.UsermobUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SmsMango2009Service {

	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	private static String activetype = "mg2009";
	@Autowired
	private SysDao sysdao;
	@Autowired
	private ActivityConfigTempDao activityConfigDao;
	@Autowired
	private RedisService redisService;
	@Autowired
	private ComonService comonService;

	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		try {
			// The counter key uses the userid as it arrives, before checkMob decrypts it; any
			// value above 1 means another request already claimed this key.
			long count = redisService.incr("mangosms_" + vipInfo.getActivetype() + "_" + vipInfo.getUserid());
			if (count > 1) {
				throw new BussinessException("8001", "并发请求，请稍后再试");
			}
		} catch (Exception e) {
			if (e instanceof BussinessException) {
				throw (BussinessException) e;
			} else {
				// Errors other than the business one, such as a Redis failure, are only logged, so
				// the request carries on without the concurrency check.
				ErrorLOGGER.error("", e);
			}
		}
	}

	// 校验是否芒果TV
	public void checkMango(VipInfo vipInfo) throws BussinessException {
		if (!activetype.equals(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "无效活动");
		}
	}

	// 校验活动是否有效
	public void checkActivity(VipInfo vipInfo) throws BussinessException {
		if (StringUtils.isEmpty(vipInfo.getActivetype())) {
			throw new BussinessException("9083", "Activetype无效");
		}

		ActivityConfigBean activityConfigBean = activityConfigDao.getConfigTemp(vipInfo.getActivetype());
		// An activity passes only with status "0" and the database time inside begintime..endtime
		// inclusive; NumberUtils.toLong yields 0 for text it cannot parse.
		if (activityConfigBean == null || !activityConfigBean.getStatus().equals("0")
				|| NumberUtils.toLong(sysdao.getSysTime()) > NumberUtils.toLong(activityConfigBean.getEndtime())
				|| NumberUtils.toLong(sysdao.getSysTime()) < NumberUtils.toLong(activityConfigBean.getBegintime())) {
			throw new BussinessException("9083", "该活动无效");
		}
		// These two values are what later checks depend on: cpid is the key for signing and DES,
		// and spid is the share limit.
		vipInfo.setCpid(activityConfigBean.getCpid());
		vipInfo.setSpid(activityConfigBean.getSpid());
	}

	// 校验签名
	public void checkSign(VipInfo vipInfo) throws BussinessException {
		String sign = vipInfo.getSignature();
		if (StringUtils.isEmpty(sign)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		String pwd = vipInfo.getCpid();
		// The digest covers activetype, userid, timestamp, remark and cpid in that order, with
		// userid still encrypted, so this must run before checkMob.
		String localSign = MD5.MD5Encode(vipInfo.getActivetype() + vipInfo.getUserid() + vipInfo.getTimestamp()
				+ vipInfo.getRemark() + pwd);
		// MessageDigest.isEqual compares the bytes in time that does not depend on where they
		// differ; the comparison is case-sensitive.
		if (!MessageDigest.isEqual(localSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
			throw new BussinessException("9054", "signature校验失败");
		}
	}

	// 校验手机号
	public void checkMob(VipInfo vipInfo) throws BussinessException {
		String userid = vipInfo.getUserid();
		// 校验手机号参数
		if (StringUtils.isEmpty(userid)) {
			throw new BussinessException("9054", "userid不能为空");
		}

		String pwd = vipInfo.getCpid();
		try {
			// A wrong key or malformed ciphertext surfaces as error 9056.
			userid = DesUtil.decode(userid, pwd);
		} catch (Exception e) {
			throw new BussinessException("9056", "userid加密错误");
		}

		// 校验手机号
		if (!UsermobUtil.isValid(userid)) {
			throw new BussinessException("9055", "userid不正确");
		}
		// From here on, userid holds the plain mobile number.
		vipInfo.setUserid(userid);
	}

	// 校验分享号码
	public void checkShare(VipInfo vipInfo) throws BussinessException {

		String data = vipInfo.getRemark();
		if (data == null || "".equals(data.trim())) {
			throw new BussinessException("9084", "分享号码不能为空");
		}
		String[] list = null;
		try {
			// String.split drops trailing empty strings, so "a,b," yields two entries.
			list = data.split(",");
		} catch (Exception e) {
			throw new BussinessException("9084", "分享号码异常");
		}
		// At most five numbers; six comma-separated entries are rejected.
		if (list.length > 5) {
			throw new BussinessException("9084", "分享号码不能超过5条");
		}
		for (String mob : list) {
			if (!UsermobUtil.isValid(mob)) {
				throw new BussinessException("9084", "分享号码不正确:" + mob);
			}
		}
		// 一条记录内，重复判断
		for (int i = 0; i < list.length; i++) {
			String mob = list[i];
			for (int j = i + 1; j < list.length; j++) {
				if (mob.equals(list[j])) {
					throw new BussinessException("9084", "分享号码重复:" + mob);
				}
			}
		}
	}

	public void checkCount(VipInfo vipInfo) throws BussinessException {
		int count = 0;
		try {
			// spid holds the share limit for the activity, not an id, so it must parse as an
			// integer.
			count = Integer.parseInt(vipInfo.getSpid());
		} catch (Exception e) {
			throw new BussinessException("9083", "活动配置异常，分享次数配置非法");
		}
		int real = 0;
		try {
			real = activityConfigDao.queryMango2009ShareCount(vipInfo.getUserid());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("9084", "分享次数查询异常");
		}
		// Relies on checkShare having run, because remark is not null-checked here.
		int sharecount = vipInfo.getRemark().split(",").length;
		// Example: with a limit of 10 and 7 earlier shares, 3 new numbers pass (10), but 4 fail
		// (11).
		if (real + sharecount > count) {
			throw new BussinessException("9084", "分享次数达到上限");
		}

	}

	public void checkSms(VipInfo vipInfo) throws BussinessException {
		// 并发校验
		checkRedis(vipInfo);

		// 校验是否芒果TV
		checkMango(vipInfo);

		// 校验时间戳信息
		comonService.checkTimestamp(vipInfo.getTimestamp());

		// 校验活动是否有效
		checkActivity(vipInfo);

		// 签名校验
		checkSign(vipInfo);

		// 校验手机号
		checkMob(vipInfo);

		// 校验分享号码
		checkShare(vipInfo);

		// 校验次数
		checkCount(vipInfo);

	}

	public void giveDoing(VipInfo vipInfo) throws BussinessException {
		// Each number is sent separately, and one failed send does not stop the others.
		String[] list = vipInfo.getRemark().split(",");
		String result = "";
		for (String mob : list) {
			try {
				String smsid = "YOUR_SMS_ID";// 短信通道
				String pwd = "YOUR_SMS_KEY";// 计费系统密钥
				String contentid = "20200821005"; // 短信模板id
				// shareby is the mobile number re-encrypted with cpid and URL-encoded; sendSMS
				// URL-encodes the whole vars string again.
				String vars = "{\"userid\":\"" + vipInfo.getUserid() + "\",\"shareby\":\""
						+ URLEncoder.encode(DesUtil.encode(vipInfo.getUserid(), vipInfo.getCpid()), "utf-8") + "\"}"; // 短信参数
				String url = "http://203.0.113.10/smsbusi/sms/send";// 短信发送地址
				// Results build up with a leading comma, such as ",r1,r2". A send that fails
				// inside sendSMS appends "null", while one that throws here appends nothing.
				result = result + "," + sendSMS(url, smsid, pwd, mob, contentid, vars);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The log is written after the loop whatever the send outcomes were, and its count is
			// the number of entries in remark, not the number of sends that succeeded.
			activityConfigDao.insertMango2009ShareLog(vipInfo.getActivetype(), vipInfo.getUserid(), // 用户userid
					vipInfo.getRemark(), // 分享号码记录 用逗号隔开
					list.length + "", result);// 短信平台返回结果
		} catch (Exception e) {
			throw new BussinessException("9084", "分享日志保存异常");
		}

	}

	private String sendSMS(String dealurl, String smsid, String key, String usermob, String contentid, String vars) {
		try {
			// 构造URL
			String timestamp = System.currentTimeMillis() / 1000 + "";// 时间戳
			String userid = DesUtil.encode(usermob, key);// 用户手机号加密
			// The SHA is taken over the raw values before URL encoding, in a fixed field order
			// ending with the key.
			String sign = SHAUtil.shaEncode(smsid + userid + timestamp + vars + contentid + key).toLowerCase();
			userid = URLEncoder.encode(userid, "utf-8");
			vars = URLEncoder.encode(vars, "utf-8");
			String url = "?userid=" + userid + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign + "&vars="
					+ vars + "&contentid=" + contentid;
			// Returns the raw response body. Any failure while encrypting, encoding or requesting
			// returns null instead.
			String resp = URLUtil.get(dealurl + url);// 请求短信平台
			System.out.println(url + "," + resp);
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

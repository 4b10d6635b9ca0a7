/*
 * Checks before a VIP grant whether the user's package is restricted for the activity. Both entry
 * points load the config by cpid, spid, province and activetype, and check further only when it
 * exists with status 0. queryEcb fetches the package from the URL stored in the dictionary, while
 * queryEcbYoutuExtra reuses stored rows; either way checkLimit throws "10004" on a matching,
 * non-whitelisted package.
 */
package com.meltano.video.service;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ECBJoinBean;
import com.meltano.video.bean.ECBLogTempBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.ECBJoinConfigDao;
import com.meltano.video.mapper.ECBLogTempDao;
import com.meltano.video.mapper.EcbJoinWhiteDao;
import com.meltano.video.util.URLUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 领取会员前的三户套餐(ECB)资格校验，按活动配置规则；活动无规则或规则未启用时放行
 */
@Component
public class EcbVipService {

	@Autowired
	private ECBJoinConfigDao ecbJoinConfigDao;
	@Autowired
	private EcbJoinWhiteDao ecbJoinWhiteDao;
	@Autowired
	private ECBLogTempDao ecbLogTempDao;
	@Autowired
	private DictionaryDao dictionaryDao;

	/**
	 * 调用三户套查询接口，用户套餐命中活动限制套餐且不在白名单时不能领取。type(0首次领取,1续领)不影响校验
	 */
	public void queryEcb(String userid, String cpid, String spid, String province, int type, String activetype) throws BussinessException {
		ECBJoinBean bean = ecbJoinConfigDao.queryEcbJoinConfig(cpid, spid, province, activetype);
		if (bean == null || bean.getStatus() != 0) {
			return;
		}
		String result = null;
		try {
			// NumberUtils.toInt turns a missing or non-numeric ecbTimeout into 0; any exception
			// from the call, a timeout included, is reported as "8006".
			result = URLUtil.get(dictionaryDao.getValue("ecbUrl2") + "?userid=" + userid + "&cpid=" + cpid + "&spid=" + spid,
					NumberUtils.toInt(dictionaryDao.getValue("ecbTimeout")));
		} catch (Exception e) {
			throw new BussinessException("8006", "调用三户套查询接口失败");
		}
		if (result == null) {
			throw new BussinessException("8006", "调用三户套查询接口失败null");
		}
		JSONObject obj = JSON.parseObject(result);
		String resultCode = obj.get("resultCode").toString();
		// "10003" is accepted alongside "0"; any other code becomes the exception code, so the
		// caller sees the query's own code.
		if (!"0".equals(resultCode) && !"10003".equals(resultCode)) {
			throw new BussinessException(resultCode, "用户三户查询结果异常");
		}
		// The package is read from the key spelled "pacakge"; when it is absent checkLimit gets
		// null and lets the user pass.
		checkLimit(bean, obj.getString("pacakge"), userid, cpid, spid, province, activetype);
	}

	/**
	 * 优酷额外赠送：不调接口，按已记录的三户查询结果(ECB_LOG_TEMP)中的套餐校验
	 */
	public void queryEcbYoutuExtra(String userid, String cpid, String spid, String province, int type, String activetype) throws BussinessException {
		ECBJoinBean bean = ecbJoinConfigDao.queryEcbJoinConfig(cpid, spid, province, activetype);
		if (bean == null || bean.getStatus() != 0) {
			return;
		}
		List list = ecbLogTempDao.queryEcbTemp(userid, cpid, spid);
		// Every stored row is checked and the first match throws; with no rows the user passes.
		for (Object row : list) {
			checkLimit(bean, ((ECBLogTempBean) row).getPacakge(), userid, cpid, spid, province, activetype);
		}
	}

	// 限制套餐以||分隔，去掉*后按包含匹配
	private void checkLimit(ECBJoinBean bean, String pacakge, String userid, String cpid, String spid, String province, String activetype) throws BussinessException {
		if (StringUtils.isEmpty(bean.getLimit()) || StringUtils.isEmpty(pacakge)) {
			return;
		}
		// Example: limit "A*||B" splits into "A*" and "B", then strips to "A" and "B"; package
		// "XAY" contains "A", so the whitelist is queried and a count of 0 throws. A segment of
		// only "*" strips to "" and matches any non-empty package.
		for (String limit : bean.getLimit().split("\\|\\|")) {
			if (pacakge.contains(limit.replaceAll("\\*", ""))
					&& ecbJoinWhiteDao.queryEcbJoinWhite(cpid, spid, province, activetype, userid) == 0) {
				throw new BussinessException("10004", "三户套餐限制");
			}
		}
	}
}

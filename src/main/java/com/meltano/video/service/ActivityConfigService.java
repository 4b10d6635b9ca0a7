/*
 * Validates a request's activity type and writes the matching cpid and spid into the VipInfo
 * passed in. Types 18 and 21 get fixed values without reading any configuration. Any other type
 * needs a config row with status "0" whose begin and end times contain the database's current
 * time.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.SysDao;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 活动校验
 * 
 *
 */
@Component
public class ActivityConfigService {

	@Autowired
	private ActivityConfigDao activityConfigDao;

	@Autowired
	private SysDao sysdao;

	public void checkActivity(VipInfo vipInfo) throws BussinessException {
		System.out.println(JSON.toJSONString(vipInfo));
		if (StringUtils.isEmpty(vipInfo.getActivetype()))
			throw new BussinessException("9083", "Activetype\u65e0\u6548");
		// 固定的活动类型直接指定cp
		if (vipInfo.getActivetype().equals("18")) {
			vipInfo.setCpid("aiqy");
			vipInfo.setSpid("1017");
		} else if (vipInfo.getActivetype().equals("21")) {
			vipInfo.setCpid("youtu");
			vipInfo.setSpid("21156");
		} else {
			ActivityConfigBean activityConfigBean = activityConfigDao.getConfig(vipInfo.getActivetype());
			System.out.println(JSON.toJSONString(activityConfigBean));
			// NumberUtils.toLong yields 0 for a null or non-numeric value. A missing end time
			// therefore always rejects, while a missing begin time never does. The times are
			// compared as plain numbers, so they only order correctly when written in the same
			// digit layout.
			if (null == activityConfigBean || !activityConfigBean.getStatus().equals("0")
					|| NumberUtils.toLong(sysdao.getSysTime()) > NumberUtils.toLong(activityConfigBean.getEndtime())
					|| NumberUtils.toLong(sysdao.getSysTime()) < NumberUtils.toLong(activityConfigBean.getBegintime())) {
				throw new BussinessException("9083", "\u8be5\u6d3b\u52a8\u65e0\u6548");
			}
			// 将配置的cp放入vipInfo
			vipInfo.setCpid(activityConfigBean.getCpid());
			vipInfo.setSpid(activityConfigBean.getSpid());
		}
	}
}

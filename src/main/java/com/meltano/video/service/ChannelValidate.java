/*
 * Accepts a channel only if it is non-empty and channelDao finds a record for it; otherwise throws
 * 9070 or 9071, and it returns nothing on success.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ChannelBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ChannelDao;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChannelValidate {
	@Autowired
	private ChannelDao channelDao;

	public void validate(String channel) throws BussinessException {

		if (StringUtils.isEmpty(channel)) {
			throw new BussinessException("9070", "channel不能为空");
		}

		ChannelBean channelbean = channelDao.queryChannel(channel);

		if (channelbean == null) {
			throw new BussinessException("9071", "channel验证失败");
		}

	}
}

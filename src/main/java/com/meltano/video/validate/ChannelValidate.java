/*
 * Checks that a channel code is non-empty and known to ChannelDao, failing with 10023 or 10024.
 */
package com.meltano.video.validate;

import com.meltano.video.bean.ChannelBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ChannelDao;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ChannelValidate {

    @Autowired
    private ChannelDao channelDao;

    public void validate(String channel) throws Exception {
        // Commons-lang isEmpty is true only for null or a zero-length string, so a string of
        // spaces still goes on to the lookup.
        if (StringUtils.isEmpty(channel)) {
            throw new BussinessException("10023", "渠道参数不能为空");
        }
        ChannelBean channelBean = channelDao.queryChannel(channel);
        if (channelBean == null) {
            throw new BussinessException("10024", "渠道参数错误");
        }
    }
}

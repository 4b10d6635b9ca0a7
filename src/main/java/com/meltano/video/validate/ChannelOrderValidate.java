/*
 * Rejects an order with code 9059 when its channel is closed for the account and province, using
 * the province's control type and the channel-control row count from ChannelControlDao.
 */
package com.meltano.video.validate;

import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ChannelControlDao;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChannelOrderValidate {
    @Autowired
    private ChannelControlDao channelControlDao;

    public void channelValidate(String cpid, String spid, String channel, String province) throws BussinessException {
        if (StringUtils.isNotEmpty(province)) {
            String type = channelControlDao.getProvinceType(cpid, spid, province);
            if (StringUtils.isNotEmpty(type)) {
                // Type "1" treats a matching control row as a block, while type "2" treats control
                // rows as an allow list, so a channel with no row is rejected. Any other non-empty
                // type lets every channel through.
                if (type.equals("1") && channelControlDao.isChannelControl(cpid, spid, channel, province) > 0) {
                    throw new BussinessException("9059", "该渠道暂未开放,请稍后再试");
                } else if (type.equals("2") && channelControlDao.isChannelControl(cpid, spid, channel, province) == 0) {
                    throw new BussinessException("9059", "该渠道暂未开放,请稍后再试");
                }
            } else if (channelControlDao.isChannelControl(cpid, spid, channel, province) > 0) {
                throw new BussinessException("9059", "该渠道暂未开放,请稍后再试");
            }
        } else if (channelControlDao.isChannelControl(cpid, spid, channel, province) > 0) {
            throw new BussinessException("9059", "该渠道暂未开放,请稍后再试");
        }
    }
}

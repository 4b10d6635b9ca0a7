package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 芒果TV活动dao
 */
public interface ActiveMangoFreeDao
{

    /**
     *@description 是否领取过该优惠券(通用)
     * @return int
     */
    int isGetFree(@Param("userid")String userid,
                  @Param("vipid")String vipid);
    /**
     *@description 本月活动是否有效
     */
    int isActiveTime(@Param("activetype")String activetype);
    /**
     *@description 查询活动订单
     */
    int isActiveOrder(@Param("userid")String userid,
                     @Param("activetype")String activetype);


}

package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 芒果TV活动dao
 */
public interface ActiveMango3JSDao
{

    /**
     *@description 查询订购关系，会员是否订购周包
     * @return int
     */
    int queryOrderRelation15(@Param("userid")String userid);

    /**
     *@description 查询h惠包余额
     */
    int queryHeader(@Param("userid")String userid);
    /**
     * Declared int, so the query must return one numeric row.
     */
    int queryXHZW(@Param("userid")String userid);

    /**
     * Declared int, so the query must return one numeric row.
     */
    int getJoinRecord(@Param("userid")String userid);

    /**
     * @param userid  用户手机号
     * @param vipid   欲抽奖卷id
     * @param status  记录状态 0：未参与抽奖（默认），1：抽中会员，2：未抽中会员
     * @param orderid 订单id
     */
    int insert(@Param("userid")String userid,@Param("activetype")String activetype,
               @Param("vipid")String vipid,@Param("status")String status,
               @Param("orderid")String orderid);

    /**
     * Returns rows changed; 0 means nothing matched.
     */
    int joinSucceed(@Param("userid")String userid,@Param("status")String status);

    /**
     * Returns rows deleted; 0 means nothing matched.
     */
    int deleteJoining(@Param("userid")String userid);

}

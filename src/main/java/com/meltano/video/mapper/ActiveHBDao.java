/*
 * A MyBatis mapper for a balance-based activity. It reads balance and join data by userid, and it
 * inserts and updates join rows with status, VIP type and channel values, each bound by its @Param
 * name.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 惠包活动dao
 */
public interface ActiveHBDao
{
    /**
     *@description 查询h惠包余额
     */
    int queryHB(@Param("userid")String userid);

    int queryHBZW(@Param("userid")String userid);

    /**
     * The row id is supplied by the caller rather than generated in this interface.
     */
    int insert(@Param("id")String id, @Param("userid")String userid,
                          @Param("viptype")String viptype, @Param("vipid")String vipid,
                          @Param("activetype")String activetype, @Param("status")String status,
                          @Param("channel")String channel);

    int getJoinRecord(@Param("userid")String userid);

    String getRecordStatus(@Param("userid")String userid);

    /**
     * updateJoinStatus takes both the new status and an "old" value, so the SQL can match on the
     * prior state as well as on userid.
     */
    int updateJoinStatus(@Param("userid")String userid, @Param("status")String status,
                          @Param("viptype")String viptype, @Param("old")String old,
                          @Param("channel")String channel);

    /**
     * joinSucceed takes only userid and status, with no VIP type or channel.
     */
    int joinSucceed(@Param("userid")String userid, @Param("status")String status);
}

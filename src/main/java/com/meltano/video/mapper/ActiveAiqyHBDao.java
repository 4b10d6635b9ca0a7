/*
 * A MyBatis mapper keyed by userid, cpid and spid. It reads a join record and an order relation,
 * and it inserts, updates and deletes join rows, all returning int.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 爱奇艺活动dao
 */
public interface ActiveAiqyHBDao
{
    int getJoinRecord(@Param("userid")String userid, @Param("cpid")String cpid,
                      @Param("spid")String spid);

    /**
     * The order-relation read also takes an order channel and starttime and endtime strings, so
     * callers choose the window by passing those values.
     */
    int queryOrderRelation(@Param("userid")String userid, @Param("cpid")String cpid,
                           @Param("spid")String spid, @Param("orderchannel")String orderchannel,
                           @Param("starttime")String starttime, @Param("endtime")String endtime);

    int insert(@Param("userid")String userid,@Param("cpid")String cpid,
               @Param("spid")String spid,@Param("status")String status,
               @Param("activetype")String activetype);

    /**
     * joinSucceed and deleteJoining take the same user, cpid and spid key as insert, so they act
     * on the rows insert creates for that key.
     */
    int joinSucceed(@Param("userid")String userid,@Param("cpid")String cpid,
                    @Param("spid")String spid,@Param("status")String status);

    int deleteJoining(@Param("userid")String userid,@Param("cpid")String cpid,
                      @Param("spid")String spid);
}

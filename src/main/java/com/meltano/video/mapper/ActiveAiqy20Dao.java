/*
 * A MyBatis mapper with the same shape as ActiveAiqy20AugustDao but without getCount and
 * getrealJoinActive. Void writes store participation and prize-address rows, and int or String
 * reads are keyed by userid, cpid, spid and activetype. Each argument is bound under its @Param
 * name.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 爱奇艺活动dao
 */
public interface ActiveAiqy20Dao
{
    void insert(@Param("userid")String userid, @Param("cpid")String cpid,
                @Param("spid")String spid, @Param("activetype")String activetype,
                @Param("province")String province, @Param("prize")String prize,
                @Param("prizeid")String prizeid);

    /**
     * The address row is keyed only by userid, and getSavePrize reads with that same single key.
     */
    void savePrize(@Param("userid")String userid, @Param("username")String username,
                   @Param("address")String address, @Param("phone")String phone,
                   @Param("prize")String prize);
    int getSavePrize(@Param("userid")String userid);

    int getOrderRelation(@Param("userid")String userid, @Param("cpid")String cpid,
                         @Param("spid")String spid);

    int getJoinActive(@Param("userid")String userid, @Param("cpid")String cpid,
                      @Param("spid")String spid, @Param("activetype")String activetype);

    String getOrderProvince(@Param("userid")String userid, @Param("cpid")String cpid,
                            @Param("spid")String spid);

    String getPrize(@Param("userid")String userid, @Param("cpid")String cpid,
                    @Param("spid")String spid, @Param("activetype")String activetype);
}

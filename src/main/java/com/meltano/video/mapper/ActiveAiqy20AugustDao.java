/*
 * A MyBatis mapper whose SQL is bound elsewhere, with each argument available under its @Param
 * name. Most methods are keyed by userid, cpid and spid, and some also by activetype. Writes
 * return void; reads return an int or a String.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 爱奇艺活动dao
 */
public interface ActiveAiqy20AugustDao
{
    /**
     * insert returns void, so callers get no affected-row count, and a database error surfaces
     * only as an exception.
     */
    void insert(@Param("userid")String userid, @Param("cpid")String cpid,
                @Param("spid")String spid, @Param("activetype")String activetype,
                @Param("province")String province, @Param("prize")String prize,
                @Param("prizeid")String prizeid);

    int getOrderRelation(@Param("userid")String userid, @Param("cpid")String cpid,
                         @Param("spid")String spid);

    int getJoinActive(@Param("userid")String userid, @Param("cpid")String cpid,
                      @Param("spid")String spid, @Param("activetype")String activetype);


    int getrealJoinActive(@Param("userid")String userid, @Param("cpid")String cpid,
                      @Param("spid")String spid, @Param("activetype")String activetype);

    String getOrderProvince(@Param("userid")String userid, @Param("cpid")String cpid,
                            @Param("spid")String spid);

    /**
     * getCount takes no arguments, so its result cannot depend on any caller's input.
     */
    int getCount();

    void savePrize(@Param("userid")String userid, @Param("username")String username,
                   @Param("address")String address, @Param("phone")String phone,
                   @Param("prize")String prize);
    /**
     * getSavePrize is keyed by userid alone, matching savePrize, which also has no cpid, spid or
     * activetype.
     */
    int getSavePrize(@Param("userid")String userid);

    String getPrize(@Param("userid")String userid, @Param("cpid")String cpid,
                    @Param("spid")String spid, @Param("activetype")String activetype);
}

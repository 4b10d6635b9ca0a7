/*
 * A MyBatis mapper that records reward amounts and reads order relation, registration,
 * remaining-count and province data. Several Java names differ from their bound names: curUserid
 * is bound as userid and amounts as amount, so the SQL uses the bound names.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * B站活动处理
 */
public interface ActiveBlbl15Dao
{
    /**
    * @description 记录酬金
    */
    void insert(@Param("id")String id,@Param("userid")String curUserid,
                        @Param("cpid")String cpid,@Param("spid")String spid,
                        @Param("activetype")String activetype,@Param("vipstatus")String vipstatus,
                        @Param("province")String province,@Param("amount")String amounts,
                        @Param("amountid")String amountid);

    /**
    *@description 查询订购关系
    */
    int getOrderRelation(@Param("userid")String curUserid, @Param("cpid")String cpid,
                                         @Param("spid")String spid);

    /**
     *@description 查询是否已经注册活动
     */
    int getJoinVip(@Param("userid")String userid,@Param("cpid")String cpid,
                              @Param("spid")String spid,@Param("activetype")String activetype);

    /**
    *@description 查询是否还有剩余红包
    */
    int getActivetypeCount(@Param("cpid")String cpid,@Param("spid")String spid,
                              @Param("activetype")String activetype);




    /**
     * Keyed by the same userid, cpid and spid triple as getOrderRelation.
     */
    String getOrderProvince(@Param("userid")String curUserid, @Param("cpid")String cpid,
                                            @Param("spid")String spid);

    /**
     * This narrows the count of getActivetypeCount to one amountid.
     */
    int getActiveCountByRedId(@Param("cpid")String cpid, @Param("spid")String spid,
                              @Param("activetype")String activetype, @Param("amountid")String amountid);

    /**
     * reducecount is keyed by a row id alone, unlike the other methods, which take user and
     * product keys.
     */
    int reducecount(@Param("id") String id);

    /**
     * The amount comes back as a String, matching the String amount that insert takes.
     */
    String getamount(@Param("userid") String curUserid, @Param("cpid") String cpid,
                     @Param("spid") String spid,@Param("activetype")  String activetype);
}

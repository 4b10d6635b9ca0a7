/*
 * A MyBatis mapper that reads a user's activity record, order relation and cancel times, and
 * writes activity and VIP rows. Every argument is a String bound under its @Param name, and writes
 * return int.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityAiqy7Bean;
import com.meltano.video.bean.ActivityAiqy7OrderRelation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 爱奇艺活动dao
 */
public interface ActiveAiqy7Dao
{
    /**
     * getSysTime takes no arguments, so it returns a value from the database side rather than from
     * the caller.
     */
    String getSysTime();


    /**
     * For a single-object select, MyBatis returns null when no row matches and throws
     * TooManyResultsException when several rows do.
     */
    ActivityAiqy7Bean findByUserid(@Param("userid") String userid);


    ActivityAiqy7OrderRelation findOrderRelationByUserid(@Param("userid") String userid);

    /**
     * A list select yields an empty list rather than null when nothing matches.
     */
    List<String> findCanceltimeFromLog(@Param("userid") String userid);


    int insert(@Param("userid")String userid,@Param("cpid")String cpid,
               @Param("spid")String spid,@Param("status")String status,
               @Param("activetype")String activetype,@Param("ordertime")String ordertime,
               @Param("canceltime")String canceltime);

    int insertVip(@Param("userid")String userid,@Param("vipmonth")String vipmonth,
                  @Param("status")String status,@Param("activetype")String activetype,
                  @Param("vipid")String vipid,@Param("orderid")String orderid);

    int getVipUpdate(@Param("userid")String userid,@Param("status")String status,
                     @Param("canceltime")String canceltime);

    int getNotVipUpdate(@Param("userid")String userid,@Param("status")String status,
                        @Param("canceltime")String canceltime);


}

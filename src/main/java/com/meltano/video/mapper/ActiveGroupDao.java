/*
 * A MyBatis mapper for activity groups. It lists activities for a user, updates a VIP bean, reads
 * an order value and inserts a VIP registration.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动组dao
 */
public interface ActiveGroupDao
{


    /**
     * A list select returns an empty list, not null, when no activity matches, so callers can
     * iterate without a null check.
     */
    List<ActivityBean> getActivityInfos(@Param("userid")String userid, @Param("cpid")String cpid,
                                      @Param("spid")String spid, @Param("activitytype")String activitytype);

    /**
     * updateVip returns int here, whereas ActiveDao.updateVip returns void.
     */
    int updateVip(ActivityBean bean);

    int queryOrder(@Param("userid")String userid, @Param("cpid")String cpid,
                   @Param("spid")String spid);


    /**
     * givetime is passed as a String, so its format is whatever the caller supplies.
     */
    void insertVipReg(@Param("userid")String userid, @Param("cpid")String cpid,
                      @Param("spid")String spid, @Param("activetype")String activetype,
                      @Param("remark")String remark, @Param("givetime")String givetime);
}

/*
 * A MyBatis mapper with two int reads for a renewal activity.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 爱奇艺续订活动dao
 */
public interface ActiveAiqyContinueDao
{
    /**
     * The Java parameter channelCode is bound as "vippool", so the SQL must refer to vippool.
     */
    int getviplogcount(@Param("userid")String userid,
                       @Param("vippool")String channelCode, @Param("inserttime")String inserttime);


    int getConUservalCount(@Param("userval")String userval);

}

/*
 * MyBatis mapper pairing a lookup of a YoukuHXBean by user, cpid, spid and orderid with
 * giveSuccess, which takes the same four keys.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.YoukuHXBean;

import org.apache.ibatis.annotations.Param;

public interface YoukuXHDao {

    /**
     * Returns null when no row matches all four keys.
     */
    YoukuHXBean findOrderid(@Param("userid") String userid,
                            @Param("cpid") String cpid,
                            @Param("spid") String spid,
                            @Param("orderid") String orderid);

    void giveSuccess(@Param("userid") String userid,
                     @Param("cpid") String cpid,
                     @Param("spid") String spid,
                     @Param("orderid") String orderid);
}

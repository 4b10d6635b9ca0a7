/*
 * Reads one order by userid, cpid and spid, and inserts or cancels OrderInfo rows.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;

import org.apache.ibatis.annotations.Param;

public interface PreOrderDao {
    public OrderInfo getOrder(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);
    public void order(OrderInfo order);
    public void cancel(OrderInfo order);
}

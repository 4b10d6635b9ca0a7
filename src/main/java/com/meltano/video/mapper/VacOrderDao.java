/*
 * MyBatis mapper that reads one order value for a user, cpid and spid and inserts OrderInfo
 * records; a lookup that finds no row yields null.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface VacOrderDao {

    //查询用户对应cpid和spid的订购信息
    String getOrderInfo(@Param("userid") String userid,
                          @Param("cpid") String cpid,
                          @Param("spid") String spid);

    //插入一条订购信息
    void insertOrderInfo(OrderInfo log);
}

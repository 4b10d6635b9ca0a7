/*
 * MyBatis mapper over VIP request logs. insert writes a VipLog, and the lookups fetch a user's
 * entries, request ids and order ids. The methods that take resultcode and errorinfo apply them to
 * a user's orderid. String lookups return null when no row matches, and query returns an empty
 * list rather than null.
 */
package com.meltano.video.mapper;

import com.meltano.video.dto.QueryVipLogOutPipe;
import com.meltano.video.log.VipLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface VipDao {
    //插入VIP时长记录日志
    void insert(VipLog vipLog);

    //查询用户的VIP情况
    List<QueryVipLogOutPipe> query(@Param("userid") String userid,
                                   @Param("activetype") String activetype);

    //获取VIP成功的requestid
    String getRequestId(@Param("userid") String userid,
                          @Param("requestid") String requestid);

    //获取VIP失败的requestid
    String getRequestIdFail(@Param("userid") String userid,
                        @Param("requestid") String requestid);

    //获取VIP订单
    String getOrderId(@Param("userid") String userid,
                      @Param("activitytype") String activitytype);

    //获取VIP订单
    String getOrderIdByVippool(@Param("userid") String userid,
                      @Param("activitytype") String activitytype,
                      @Param("vippool") String vippool);

    //把该orderid下VIP所有请求的结果更新
    int updateOrderIdAll(@Param("userid") String userid,
                           @Param("orderid") String orderid,
                           @Param("resultcode") String resultcode,
                           @Param("errorinfo") String errorinfo);

    /**
     * Returns a count for the userid and orderid; with a primitive int, a null SQL result makes
     * MyBatis throw instead of returning 0.
     */
    int getCount9070(@Param("userid") String userid,
            @Param("orderid") String orderid);

    /**
     * It has the same userid and orderid binding and the same primitive int result as
     * getCount9070.
     */
    int getCount0000(@Param("userid") String userid,
            @Param("orderid") String orderid);

    //把该orderid下VIP请求的结果更新
    int updateOrderId(@Param("userid") String userid,
                         @Param("orderid") String orderid,
                         @Param("resultcode") String resultcode,
                         @Param("errorinfo") String errorinfo);

}

/*
 * Reads, creates, cancels and updates orders from OrderInfo beans through a mapper registered with
 * @Mapper. It also reads product, serial id, channel, dictionary and invoke-URL data.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface OrderDao {
    public OrderInfo getOrder(OrderInfo orderRequest);
    
    /**
     * Gives an empty list, not null, when the user has no orders.
     */
    public List<OrderInfo> getOrderByUserid(String userid);
    
    public List<OrderInfo> getOrderByUseridCpid(@Param("userid") String userid,@Param("cpid") String cpid);

    public void order(OrderInfo order);

    public void updateSyncOrderId(OrderInfo order);
    
    public void cancel(OrderInfo order);
    
    public HashMap getProduct(OrderInfo orderRequest);

    public String getserialid();

    public String getChannel(@Param("spid")String spid);
    
    /**
     * The key argument binds as name in the mapped SQL.
     */
    public  String getDicValue(@Param("name")String key);

    public Map getInvokeUrl(@Param("invokeface") String invokeface, @Param("spid")String spid);

}

package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrderDao {
    /**
     * getOrder finds an order using fields taken from the request bean.
     */
    public OrderInfo getOrder(OrderInfo orderRequest);
    
    public List<OrderInfo> getOrderByUserid(String userid);
    
    public List<OrderInfo> getOrderByUseridCpid(@Param("userid") String userid,@Param("cpid") String cpid);

    /**
     * order and cancel both take the whole OrderInfo bean.
     */
    public void order(OrderInfo order);

    public void updateSycnOrderId(OrderInfo order);
    
    public void cancel(OrderInfo order);
    
}

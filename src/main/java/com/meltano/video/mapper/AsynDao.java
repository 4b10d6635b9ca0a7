/*
 * Stores asynchronous order records through MyBatis: one insert, lookups by order id, and updates
 * to result codes and to the whole record.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.AsynOrderBean;

import org.apache.ibatis.annotations.Param;

public interface AsynDao {
	void insert(AsynOrderBean order);
	AsynOrderBean query(@Param("orderid")String orderid,@Param("channel")String channel);
	/**
	 * Unlike query, this takes only the order id and applies no channel filter.
	 */
	AsynOrderBean queryUnNotify(@Param("orderid")String orderid);
	void updateOrderStatus(@Param("orderid")String orderid,@Param("resultcode")String resultcode,@Param("errorinfo")String errorinfo);
	void updateVipStatus(@Param("orderid")String orderid,@Param("resultcode")String resultcode,@Param("errorinfo")String errorinfo);
	void updateByOrderId(AsynOrderBean order);
}

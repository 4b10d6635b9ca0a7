/*
 * Reads the first order id and the order info for a userid, cpid and spid, and inserts an
 * OrderInfo.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;

import org.apache.ibatis.annotations.Param;

public interface CycleDao {

	public String qryFirstOrderid(@Param("userid")String userid,@Param("cpid")String cpid,@Param("spid")String spid);
	public String getOrderInfo(@Param("userid")String userid,@Param("cpid")String cpid,@Param("spid")String spid);
	public void insertOrderInfo(OrderInfo orderInfo);
}

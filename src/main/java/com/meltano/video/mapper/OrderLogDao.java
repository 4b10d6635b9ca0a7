/*
 * Inserts one OrderLog through MyBatis, binding its properties by name.
 */
package com.meltano.video.mapper;

import com.meltano.video.log.OrderLog;

/**
 * 
* <p>名称：OrderLogDao.java</p>
* <p>描述：订单日志DAO接口</p>
 */
public interface OrderLogDao {

	public void insertLog(OrderLog orderLog);
}

/*
 * Validates order ids for asynchronous orders: both methods reject a null or empty orderid with
 * 9073, and validateReceive also rejects an id already stored for the channel with 9074.
 */
package com.meltano.video.service;

import com.meltano.video.bean.AsynOrderBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.AsynDao;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * orderid验证
 */
@Component
public class OrderidValidate {

	@Autowired
	private AsynDao asynDao;

	public void validateReceive(String orderid, String channel)
			throws BussinessException {
		if (StringUtils.isEmpty(orderid)) {
			throw new BussinessException("9073", "orderid不能为空");
		}

		// 判断orderid是否重复使用
		AsynOrderBean bean = asynDao.query(orderid, channel);
		// Any stored record counts as used, whatever its state; validateQuery skips this lookup.
		if (bean != null) {
			throw new BussinessException("9074", "orderid已使用");
		}

	}

	public void validateQuery(String orderid, String channel)
			throws BussinessException {
		if (StringUtils.isEmpty(orderid)) {
			throw new BussinessException("9073", "orderid不能为空");
		}

	}

}

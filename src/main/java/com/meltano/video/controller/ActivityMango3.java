/*
 * Wraps a service for a member activity: counting, query validation and granting, each returning a
 * pipe whose only payload, if any, is the count map.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.VipMango3Service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * 芒果TV会员活动
 */
@RestController
public class ActivityMango3 {
	@Autowired
	private VipMango3Service service;
	
	@Log
	public DataOutPipe<Map<String, String>> queryCount(VipInfo info) throws BussinessException{
		DataOutPipe<Map<String, String>> pipe = new DataOutPipe<Map<String, String>>();
		// refresh runs before queryCount, so the count is read after it.
		service.refresh(info);
		pipe.setData(service.queryCount(info));
		return pipe;
	}
	
	@Log
	public DataOutPipe<?> queryVip(VipInfo info) throws BussinessException{
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		// Validation only; success is an empty pipe, failure an exception.
		service.checkVipQuery(info);
		return pipe;
	}
	
	@Log
	public DataOutPipe<?> joinVip(VipInfo info) throws BussinessException{
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		// giveVip runs only if checkVip returns normally.
		service.checkVip(info);
		service.giveVip(info);
		return pipe;
	}
}

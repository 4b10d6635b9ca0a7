/*
 * Grants a member benefit after validation and clears the service's Redis record for the request
 * whether the grant succeeds or fails.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.VipMango3JSService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 芒果TV会员活动
 */
@RestController
public class ActivityMango3JS {
	
	@Autowired
	private VipMango3JSService service;
	
	@Log
	public DataOutPipe<?> joinVip(VipInfo info) throws BussinessException{
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		try {
			service.checkVip(info);
			service.giveVip(info);
		} catch (Exception e) {
			//失败时同样清除redis记录
			service.removeRedis(info);
			// Rethrown after cleanup; if removeRedis throws inside the catch, that exception
			// replaces the original one.
			throw e;
		}
		service.removeRedis(info);
		return pipe;
	}
}

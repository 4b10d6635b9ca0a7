/*
 * Grants a video membership: validates the request, stamps user type, value and name, then calls
 * the service to give the membership.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.VipYouku20Service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 优酷：赠送优酷视频会员
 */
@RestController
public class ActivityYouku20 {
	
	@Autowired
	private VipYouku20Service activityService;
	
	
	@Log
	@RequestMapping("/joinYouku20Vip")
	public DataOutPipe<?> joinActivity(VipInfo activityInfo) throws BussinessException{
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		
		// Validation sees the caller's original fields; they are overwritten only after it passes.
		activityService.checkVip(activityInfo);
//		封装校验参数
		activityInfo.setUsertype("4");
		activityInfo.setUserval(activityInfo.getUserid());
		activityInfo.setVipname("");
		
//		业务操作,赠送会员
		activityService.giveVip(activityInfo);
		
		// The pipe carries no data; failure reaches the caller only as an exception.
		return pipe;
	}
	
	
}

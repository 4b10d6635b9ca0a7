/*
 * Handles granting a video membership and querying a user's membership status through one service.
 * Joining validates, rewrites user type, value and name, then grants; querying validates, then
 * runs the query and reports code 6081 as a normal response.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.dto.QueryVipOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.VipYouku7Service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 优酷赠送会员活动
 */
@RestController
public class ActivityYouku7 {
	
	@Autowired
	private VipYouku7Service activityService;
	
	
	@Log
	@RequestMapping("/joinYouku7Vip")
	public DataOutPipe<?> joinActivity(VipInfo activityInfo) throws BussinessException{
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		
		// Runs on the untouched request, before usertype, userval and vipname are rewritten.
		activityService.checkVip(activityInfo);
//		封装校验参数
		activityInfo.setUsertype("4");
		activityInfo.setUserval(activityInfo.getUserid());
		activityInfo.setVipname("");
		
//		业务操作,赠送会员
		activityService.giveVip(activityInfo);
		
		// Success is an empty pipe.
		return pipe;
	}
	
	@Log
	@RequestMapping("/queryYouku7Vip")
	public QueryVipOutPipe queryActivity(VipInfo activityInfo) throws BussinessException{
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		activityService.checkVipQuery(activityInfo );
		try {
//			查询业务
			activityService.queryVip(activityInfo);
		} catch (BussinessException e) {
			// Only 6081 is answered with code, message and user id; other codes are rethrown, and
			// a normal return leaves the pipe at its defaults.
			if( (e instanceof BussinessException) && "6081".equals(e.getCode())){
				queryVipOutPipe.setResultcode(e.getCode());
				queryVipOutPipe.setErrorinfo(e.getMessage());
				queryVipOutPipe.setUserval(activityInfo.getUserid());
			}else{
				throw e;
			}
		}
		
		return queryVipOutPipe;
	}
	
}

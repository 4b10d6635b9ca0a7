/*
 * Handles granting a red-envelope discount and querying a user's status, both using the limit
 * config loaded from the DAO on each request. Each handler runs the IP check, then VIP validation
 * with that config, before calling the service.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.dto.QueryVipOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivityLimitConfigDao;
import com.meltano.video.service.ActivityBlbl15Service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 红包立减活动
 */
@RestController
public class ActivityBlbl15 {
	
	@Autowired
	private ActivityBlbl15Service activityService;

	@Autowired
	private ActivityLimitConfigDao activeDao;
	
	@Log
	@RequestMapping("/joinBlbl15RedEle")
	public DataOutPipe<?> joinActivity(VipInfo activityInfo) throws BussinessException{
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		//获取配置信息
		ActivityLimitConfig config = activeDao.getconfig();
		// The IP check comes first; an exception here stops the request before any validation or
		// grant.
		activityService.checkIp(config);
		//校验VipPro接口参数
		activityService.checkVip(activityInfo, config);
//		封装校验参数
		activityInfo.setUsertype("4");
		// userval gets the user id only after validation, so checkVip saw the caller's own values.
		activityInfo.setUserval(activityInfo.getUserid());
		activityInfo.setVipname("");
		
		//业务操作,发放红包，金额放在errorinfo中返回
		String raffleresult = activityService.giveRed(activityInfo,config);
		// A null or empty result leaves errorinfo untouched.
		if(!StringUtils.isEmpty(raffleresult)){
			pipe.setErrorinfo(raffleresult);
		}
		
		return pipe;
	}
	
	@Log
	@RequestMapping("/queryBlbl15RedEle")
	public QueryVipOutPipe queryActivity(VipInfo activityInfo) throws BussinessException{
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		ActivityLimitConfig config = activeDao.getconfig();
		activityService.checkIp(config);
		activityService.checkVipQuery(activityInfo,config);
		try {
			//查询业务
			activityService.queryVip(activityInfo,config);
		} catch (BussinessException e) {
			// For 6081 the response carries the code, message, user id and the join log as data;
			// other codes are rethrown.
			if( (e instanceof BussinessException) && "6081".equals(e.getCode())){
				queryVipOutPipe.setResultcode(e.getCode());
				queryVipOutPipe.setErrorinfo(e.getMessage());
				queryVipOutPipe.setUserval(activityInfo.getUserid());
				// If queryJoinLog throws, that exception replaces the 6081 response.
				queryVipOutPipe.setData(activityService.queryJoinLog(activityInfo));
			}else{
				throw e;
			}
		}
		
		return queryVipOutPipe;
	}
}

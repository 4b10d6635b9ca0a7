/*
 * Handles joining a raffle, checking qualification, reading a user's prize and saving a prize
 * record. Each handler validates through the service before its business call. The join and
 * qualification handlers first load the raffle limit config and pass it to the IP and VIP checks.
 * The query and save handlers each turn one business error code into an ordinary response with
 * that code, message and user id, and rethrow any other.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.UserPrizeBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.dto.QueryVipOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivityRaffleConfigDao;
import com.meltano.video.service.ActivityAiqy20Service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 爱奇艺抽奖活动
 */
@RestController
public class ActivityAiqy20 {
	
	@Autowired
	private ActivityAiqy20Service activityService;

	@Autowired
	private ActivityRaffleConfigDao activeDao;
	
	@Log
	@RequestMapping("/joinAiqy20Raffle")
	public DataOutPipe<String> joinActivity(VipInfo activityInfo) throws BussinessException{
		DataOutPipe<String> pipe = new DataOutPipe<String>();
		
		// Runs on every join, before the config is read, once for each of the keys "1", "2" and
		// "3".
		activityService.initDayLimitRedis("1");
		activityService.initDayLimitRedis("2");
		activityService.initDayLimitRedis("3");
		ActivityLimitConfig config = activeDao.getAiqy20RaffleConfig();
		// The IP check comes before the VIP check; an exception from either stops the join before
		// any fields are rewritten or a prize is given.
		activityService.checkIp(config);
		activityService.checkVip(activityInfo, config);
//		封装校验参数
		activityInfo.setUsertype("4");
		activityInfo.setUserval(activityInfo.getUserid());
		activityInfo.setVipname("");
		//业务操作,参与抽奖
		String raffleresult = activityService.givePrize(activityInfo,config);
		// A null or empty raffle result leaves data unset, so the caller gets an empty pipe.
		if(!StringUtils.isEmpty(raffleresult)){
			pipe.setData(raffleresult);
		}
		
		return pipe;
	}
	
	@Log
	@RequestMapping("/queryAiqy20Qual")
	public QueryVipOutPipe queryActivity(VipInfo activityInfo) throws BussinessException{
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		ActivityLimitConfig config = activeDao.getAiqy20RaffleConfig();
		activityService.checkIp(config);
		activityService.checkVipQuery(activityInfo,config);
		try {
			//查询业务
			activityService.queryVip(activityInfo);
		} catch (BussinessException e) {
			// Only code 6081 becomes a normal response carrying the code, message and user id; any
			// other code is rethrown unchanged.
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
	
	@Log
	@RequestMapping("/queryAiqy20Prize")
	public QueryVipOutPipe queryPrize(VipInfo activityInfo) throws BussinessException{
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		// No config is loaded and no IP check runs before this validation.
		activityService.checkVipQuery(activityInfo);
		try {
			String prize = activityService.queryPrize(activityInfo);
			if(!StringUtils.isEmpty(prize)){
				queryVipOutPipe.setData(prize);
			}
		} catch (BussinessException e) {
			if( (e instanceof BussinessException) && "6083".equals(e.getCode())){
				queryVipOutPipe.setResultcode(e.getCode());
				queryVipOutPipe.setErrorinfo(e.getMessage());
				queryVipOutPipe.setUserval(activityInfo.getUserid());
			}else{
				throw e;
			}
		}
		
		return queryVipOutPipe;
	}
	
	@Log
	@RequestMapping("/saveAiqy20Prize")
	public QueryVipOutPipe saveUserPrizeLog(UserPrizeBean activityInfo) throws BussinessException{
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		activityService.checkVipQuery(activityInfo);
		try {
			activityService.savePrize(activityInfo);
		} catch (BussinessException e) {
			// Code 6084 from saving is answered in the body; other business errors propagate.
			if( (e instanceof BussinessException) && "6084".equals(e.getCode())){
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

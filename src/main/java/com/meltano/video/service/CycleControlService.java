/*
 * Guards periodic ("cap") package orders for cpid "tencent" with spid 84 to 89 and for cpid "cctv"
 * with spid 10081. canOrder rejects a second in-flight request through a Redis counter keyed by
 * cpid, spid and user, then rejects users who already hold the package according to cycleDao.
 * saveVacOrder runs after the order attempt: on result "0" it stores the order, and for the same
 * products it deletes the Redis key that checkRedis incremented.
 */
package com.meltano.video.service;

import com.meltano.video.bean.OrderInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CycleDao;
import com.meltano.video.redis.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CycleControlService {
	
	@Autowired
	private RedisService redisService;
	
	@Autowired
	private CycleDao cycleDao;
	
	/**
	 * 判断用户是否可以订购
	 * 1. 通过redis并发控制判断
	 * 2. 判断用户是否已订购cap包周期产品
	 */
	public void canOrder(OrderInfo orderInfo) throws BussinessException {
		try{
			// Any other cpid or spid combination passes with no checks.
			if((orderInfo.getCpid().equals("tencent")&&
			(orderInfo.getSpid().equals("84")||
							orderInfo.getSpid().equals("85")||
							orderInfo.getSpid().equals("86")||
							orderInfo.getSpid().equals("87")||
							orderInfo.getSpid().equals("88")||
							orderInfo.getSpid().equals("89")))||
							
							(orderInfo.getCpid().equals("cctv")&&
			(orderInfo.getSpid().equals("10081")))){
				
				// 检查并发请求
				checkRedis(orderInfo);
				
				// 检查用户是否已购cap包
				checkOrdered(orderInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Only BussinessException reaches the caller. Any other error, such as a Redis failure
			// or a null field, is printed and the order is allowed.
			if(e instanceof BussinessException){
				throw e;
			}
		}
		
	}
	
	// 检查并发请求
	public void checkRedis(OrderInfo orderInfo) throws BussinessException{
		// For cpid "tencent", spid "84" and userid "u1", the key is "cap_tencent_84_u1".
		// saveVacOrder builds the same string to remove it, so the two formats must stay
		// identical.
		String key="cap_"+ orderInfo.getCpid()+ "_"+orderInfo.getSpid()+ "_" + orderInfo.getUserid();
		long count=redisService.incr(key);
		// The first request increments the counter to 1 and passes. A second request made before
		// the key is removed sees 2 and is rejected with 8001.
		if(count>1){
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	
	
	// 检查用户是否已购cap包
	public void checkOrdered(OrderInfo orderInfo) throws BussinessException{
		// Any count other than "0" means an existing order, so the request is rejected with 8002.
		String countnum=cycleDao.getOrderInfo(orderInfo.getUserid(),orderInfo.getCpid(),orderInfo.getSpid());
		if(!countnum.equals("0")){
			throw new BussinessException("8002", "重复cap包周期订购请求，请稍后再试");
		}
	}
	
	// 保存cap包周期订购信息
	public void saveVacOrder(OrderInfo orderInfo,String result){
		
		try{
			// 订购成功时存储用户订购信息
			if((orderInfo.getCpid().equals("tencent")&&
			(orderInfo.getSpid().equals("84")||
							orderInfo.getSpid().equals("85")||
							orderInfo.getSpid().equals("86")||
							orderInfo.getSpid().equals("87")||
							orderInfo.getSpid().equals("88")||
							orderInfo.getSpid().equals("89")))||
							(orderInfo.getCpid().equals("cctv")&&
			(orderInfo.getSpid().equals("10081")))){
				// The order is stored only on result "0", but the Redis key is cleared whatever
				// the result.
				if(result.equals("0")){
					cycleDao.insertOrderInfo(orderInfo);
				}
				
				// 清除Redis
    			redisService.removeKey("cap_"+ orderInfo.getCpid()+ "_"+orderInfo.getSpid()+ "_" + orderInfo.getUserid());
			}
		}catch(Exception e){
			// Insert or Redis errors are printed and never reach the caller.
			e.printStackTrace();
		}
	}
	

}

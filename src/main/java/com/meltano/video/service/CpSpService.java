/*
 * Confirms that a cpid/spid pair is configured, rejecting empty ids with 9057 or 9058 and unknown
 * pairs with 9059. The OrderInfo variant also copies the pair's mutex settings onto the order.
 */
package com.meltano.video.service;

import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CpSpDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class CpSpService {

	@Autowired
	private CpSpDao cpSpDao;
	

	/**
	 * Spring's StringUtils.isEmpty treats null and "" as empty. A returned bean with an empty cpid
	 * or spid counts as not found.
	 */
	public void checkSp(OrderInfo orderInfo) throws BussinessException {

		if (StringUtils.isEmpty(orderInfo.getCpid())) {
			throw new BussinessException("9057", "cpid不能为空");
		}
		
		if (StringUtils.isEmpty(orderInfo.getSpid())) {
			throw new BussinessException("9058", "spid不能为空");
		}
		
		 CpSpBean  cpspBean = cpSpDao.getCpSp(orderInfo.getCpid(),orderInfo.getSpid());
			
		 if (cpspBean == null||StringUtils.isEmpty(cpspBean.getCpid())||StringUtils.isEmpty(cpspBean.getSpid())) {
				throw new BussinessException("9059", "cpid/spid参数不正确");
			}
		// The mutex and mutextype copied here are left on the order for later steps.
		orderInfo.setMutex(cpspBean.getMutex());
		orderInfo.setMutextype(cpspBean.getMutextype());
		
	}
	
	/**
	 * Runs the same checks on bare ids but copies nothing back.
	 */
	public void checkSp(String cpid,String spid) throws BussinessException {

		if (StringUtils.isEmpty(cpid)) {
			throw new BussinessException("9057", "cpid不能为空");
		}
		
		if (StringUtils.isEmpty(spid)) {
			throw new BussinessException("9058", "spid不能为空");
		}
		
		 CpSpBean  cpspBean = cpSpDao.getCpSp(cpid,spid);
			
		 if (cpspBean == null||StringUtils.isEmpty(cpspBean.getCpid())||StringUtils.isEmpty(cpspBean.getSpid())) {
				throw new BussinessException("9059", "cpid/spid参数不正确");
			}
		
	}
	
}

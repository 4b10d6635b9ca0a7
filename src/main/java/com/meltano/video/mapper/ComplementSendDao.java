/*
 * Reads and updates VIP account records through a mapper registered with @Mapper. It loads an
 * account and several single String values by id, lists VIP logs for an account, and runs status,
 * code, request id and other updates from a VipAccountBean.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.VipAccountBean;
import com.meltano.video.bean.VipLogBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ComplementSendDao {

	public VipAccountBean findById(String id);
	
	public String getLimitIp(String id);
	
	public List<VipLogBean> findVipLog(VipAccountBean account);
	
	public void updateAccount(VipAccountBean account);
	
	public String getRevipid(String id);
	
	public String getvipid(@Param("spid") String spid,@Param("activetype")String activetype);
	
	public String getVipConfig(String id);
	
	public String getUrl(String id);// 获取接口地址
	
	public String findVipLogByRequestid(String requestid);//防重
	
	/**
	 * The return type is a boxed Integer, so a missing result reaches the caller as null rather
	 * than raising an error.
	 */
	public Integer findCount(VipAccountBean account);
	
	public void updateStatus(VipAccountBean account);
	
	public void updateReStatus(VipAccountBean account);
	
	public List<String> findBySpid(VipAccountBean account);
	
	public void updateCode(VipAccountBean account);
	
	public void updateRequestid(VipAccountBean account);
	
	public String getDirectype(String id);
	
	public void updateReplace(VipAccountBean account);
}

package com.meltano.video.mapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

/**
 * @ClassName: CommConfDao
 * @Description:没有实体的配置信息接口
 * 
 */
@CacheConfig(cacheNames = "CommConfDao")
public interface CommConfDao {

	/**
	 * 查询可用的cpid,spid
	 * 
	 * @return
	 */
	@Cacheable
	public List<Map> getCpSpInfo();

	/**
	 * 查询qyhy-limit_qry配置中可查询的
	 * 
	 * @return
	 */
	@Cacheable
	public List<Map> getlimitQryConf();

	/**
	 * 查询QYHY-IP限制的IP地址
	 * 
	 * @return
	 */
	@Cacheable
	public List<Map> getIpLimitConf(@Param("busitype") String busitype,@Param("channel") String channel);
	
	/**
	 * 查询所有订购关系
	 * 
	 * @return
	 */
	public List<Map> getAllOrder(@Param("userid") String userid);
	
	
	/**
	 * 查询该省接口调用权限
	 * 
	 * @param province 省编码 
	 * @param channel 渠道号（异步通知） 
	 * @param invokeface 调用接口名字（必填，默认为空）
	 * @param type 接口类型（必填，默认为空，异步为1，同步为0）
	 * @return
	 */
	@Cacheable
	public List<HashMap> qryProvInvokeLimit(@Param("province") String province, @Param("channel") String channel,
			@Param("invokeface") String invokeface, @Param("type") String type);
}

/*
 * Looks up one channel bean by id, with the result cached.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ChannelBean;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

/**
* 
* <p>名称：ChannelDao.java</p>
* <p>描述：查询渠道信息</p>
*/

@CacheConfig(cacheNames = "channelBean")
public interface ChannelDao {
	/**
	 * With Spring caching on, results are kept in channelBean and keyed by the id string.
	 */
	@Cacheable
	public ChannelBean queryChannel(@Param("id")String id);
}

/*
 * Looks up activity configuration by activetype, with the result cached.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityConfigBean;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

/**
 * @ClassName: ActivityConfigDao
 * @Description:查询活动开通vip配置信息
 */
@CacheConfig(cacheNames = "ActivityConfig")
public interface ActivityConfigDao {
	 /**
	  * With Spring caching on, results are kept in ActivityConfig keyed by activetype, so later
	  * table edits stay unseen until that entry is evicted.
	  */
	 @Cacheable
	public ActivityConfigBean getConfig(String activetype);
}

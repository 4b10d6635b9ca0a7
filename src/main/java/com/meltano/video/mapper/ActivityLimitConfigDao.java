package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.ActivityRedBean;

import java.util.List;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

/**
 * The getconfig result sits in the ActiveBlbl15Dao cache, while getRedConfig overrides the cache
 * name to use red instead.
 */
@CacheConfig(cacheNames = "ActiveBlbl15Dao")
public interface ActivityLimitConfigDao {

	@Cacheable
	public ActivityLimitConfig getconfig();
	
	/**
	 * The red configuration is cached under its own cache name, separate from the class default.
	 */
	@Cacheable(cacheNames = "red")
	public List<ActivityRedBean> getRedConfig();
}

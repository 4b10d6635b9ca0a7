/*
 * Looks up a single raffle limit config, with the result cached.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityLimitConfig;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "ActiveRaffleDao")
public interface ActivityRaffleConfigDao {

	/**
	 * Takes no arguments, so Spring caching keeps one ActiveRaffleDao entry shared by every call.
	 */
	@Cacheable
	public ActivityLimitConfig getAiqy20RaffleConfig();
}

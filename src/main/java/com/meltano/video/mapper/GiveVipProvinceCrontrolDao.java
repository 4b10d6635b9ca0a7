/*
 * Looks up a province control value as a String, with the result cached.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "GiveVipProvinceCrontrol")
public interface GiveVipProvinceCrontrolDao {
    /**
     * All four arguments make up the cache key; provinceno binds as province and the type argument
     * as activitytype.
     */
    @Cacheable
	public String queryProvinceCrontrol(@Param("cpid")String cpid,
								@Param("spid")String spid, 
								@Param("province")String provinceno, 
								@Param("activitytype")String activitytype);

}

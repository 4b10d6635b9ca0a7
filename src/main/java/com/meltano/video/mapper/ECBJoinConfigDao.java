/*
 * Looks up an ECBJoinBean for each cpid, spid, province and activetype, with the result cached.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ECBJoinBean;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "ECBJoinConfig")
public interface ECBJoinConfigDao {
    
    /**
     * All four arguments form the cache key, and provinceno is bound under the name province.
     */
    @Cacheable
	public ECBJoinBean queryEcbJoinConfig(@Param("cpid")String cpid, @Param("spid")String spid, 
			@Param("province")String provinceno, @Param("activetype")String activetype);
}

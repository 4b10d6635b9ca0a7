/*
 * Looks up an ECBBean for each cpid, spid and province, with the result cached.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ECBBean;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "ECBConfig")
public interface ECBConfigDao {
    /**
     * The provinceno argument binds as province in the SQL and is part of the cache key.
     */
    @Cacheable
	public ECBBean queryEcbConfig(@Param("cpid")String cpid, @Param("spid")String spid, @Param("province")String provinceno);

}

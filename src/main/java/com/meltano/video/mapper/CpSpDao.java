/*
 * Looks up a CpSpBean by cpid and spid, with the result cached.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.CpSpBean;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "CpSpBean")
public interface CpSpDao {
    /**
     * Spring's default key combines both arguments, so each cpid and spid pair is cached
     * separately.
     */
    @Cacheable
	public CpSpBean getCpSp(@Param("cpid") String cpid,@Param("spid") String spid);
}

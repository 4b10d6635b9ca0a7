/*
 * Cached MyBatis lookup of the SPInfo configuration for one spid, stored in cache SpInfo.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.SPInfo;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "SpInfo")
public interface SpDao {
    /**
     * The argument id reaches the SQL under the name spid, and Spring uses it alone as the cache
     * key.
     */
    @Cacheable
    //根据spid，查询配置
    SPInfo findById(@Param("spid") String id);
}

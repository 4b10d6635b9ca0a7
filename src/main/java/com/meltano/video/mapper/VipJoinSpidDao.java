/*
 * Fetches join configuration rows for an spid as maps, cached in videoactivity-vipjoinspidconf.
 */
package com.meltano.video.mapper;

import java.util.HashMap;
import java.util.List;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "videoactivity-vipjoinspidconf")
public interface VipJoinSpidDao {
    @Cacheable
    List<HashMap> getVipJoinSpidConf(String spid);
}

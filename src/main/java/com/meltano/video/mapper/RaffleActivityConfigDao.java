/*
 * Reads raffle settings through MyBatis, and Spring keeps both results in the cache named
 * RaffleActiveConfig.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityGiftBean;
import com.meltano.video.bean.ActivityLimitConfig;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "RaffleActiveConfig")
public interface RaffleActivityConfigDao {
    /**
     * The cache key is the activityid argument alone, so repeat calls for the same activity can be
     * answered from the cache.
     */
    @Cacheable
    // 获取限制配置，判断开始时间和结束时间，用户的总抽奖次数，每积C分可以抽奖的限制
    ActivityLimitConfig getRaffleConfig( @Param("activityid") String activityid );

    /**
     * It has no parameters, so every call shares Spring's single empty cache key and one cached
     * list.
     */
    @Cacheable
    //获取抽奖的积分和礼品
    List<ActivityGiftBean>  getGiftConfig();

}

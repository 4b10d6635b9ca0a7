/*
 * Whitelist lookup through MyBatis, with results cached in vipwhiteUser.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.VipWhiteBean;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

/**
 * The cache key combines all four arguments, so a hit needs usertype, userval, cpid and spid all
 * equal.
 */
@CacheConfig(cacheNames = "vipwhiteUser")
public interface VipWhiteDao {
    //查询vip白名单用户
    @Cacheable
    VipWhiteBean getCount(@Param("usertype") String usertype,
                              @Param("userval") String userval,
                              @Param("cpid") String cpid,
                              @Param("spid") String spid);
}

/*
 * Returns a whitelist count keyed by five arguments, with the result cached.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "EcbJoinWhite")
public interface EcbJoinWhiteDao {
    
    /**
     * Returns a primitive int, so a null result raises a MyBatis error; provinceno and phoneno
     * bind as province and phone.
     */
    @Cacheable
	public int queryEcbJoinWhite(@Param("cpid")String cpid, @Param("spid")String spid, 
			@Param("province")String provinceno, @Param("activetype")String activetype, @Param("phone")String phoneno);
}

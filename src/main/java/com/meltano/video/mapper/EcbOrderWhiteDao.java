/*
 * Runs an uncached MyBatis check that returns a primitive boolean for cpid, spid, province and
 * phone.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

public interface EcbOrderWhiteDao {
    
	public boolean queryEcbJoinWhite(@Param("cpid")String cpid, @Param("spid")String spid, 
			@Param("province")String provinceno, @Param("phone")String phoneno);
}

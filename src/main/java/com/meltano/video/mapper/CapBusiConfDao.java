/*
 * Looks up a String flag for a cpid and spid pair through MyBatis.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

public interface CapBusiConfDao {

	//查询是否能进行采集
	public String hasCap(@Param("cpid") String cpid,@Param("spid") String spid);
}

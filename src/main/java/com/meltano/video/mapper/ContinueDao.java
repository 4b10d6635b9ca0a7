/*
 * Returns one row as a String map, looked up either by cpid, spid and channel or by id; null when
 * none matches.
 */
package com.meltano.video.mapper;

import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ContinueDao {
    
	public Map<String, String> getVipInfo(@Param("cpid") String cpid,@Param("spid") String spid,@Param("channel") String channel);
	public Map<String, String> getVipInfoById(@Param("id") String id);

}

/*
 * Runs two MyBatis count queries, each returned as a primitive int.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

public interface BlackListDao {

	/**
	 * Because int cannot hold null, a null result raises a MyBatis binding error.
	 */
	public int getBlacklistcount(@Param("userid") String userid,@Param("spid") String spid,@Param("blackmonth") String blackmonth);
	public int getVipCount(@Param("userid") String userid,@Param("activitytype") String activitytype,@Param("ordertime") String ordertime);
}

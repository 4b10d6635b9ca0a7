/*
 * Reads an activity config by activetype, and counts and inserts share-log rows for one activity.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityConfigBean;

import org.apache.ibatis.annotations.Param;

public interface ActivityConfigTempDao {

	/**
	 * No Spring cache annotation sits in front of this lookup.
	 */
	public ActivityConfigBean getConfigTemp(@Param("activetype") String activetype);
	
	// 查询腾讯视频 mango2009活动的分享记录
	public int queryMango2009ShareCount(@Param("userid") String userid);
	
	// 插入腾讯视频 mango2009活动的分享记录
	public int insertMango2009ShareLog(@Param("activetype")String activetype,@Param("userid") String userid,@Param("sharelist") String sharelist,
			@Param("sharenum") String sharenum,@Param("shareresult") String shareresult);

}

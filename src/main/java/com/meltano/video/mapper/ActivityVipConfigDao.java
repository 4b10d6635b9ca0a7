/*
 * Looks up a VIP config bean by activetype, cpid and spid; no matching row yields null.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityVipConfigBean;

import org.apache.ibatis.annotations.Param;

public interface ActivityVipConfigDao {

	public ActivityVipConfigBean findVipConfig(@Param("activetype") String activetype,@Param("cpid") String cpid,@Param("spid") String spid);
}

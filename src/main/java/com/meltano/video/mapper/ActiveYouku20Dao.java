/*
 * Inserts one activity record through MyBatis and looks up the order relation, earlier joins,
 * per-activity counts, province and order id, all from String arguments.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

public interface ActiveYouku20Dao {

	// youku 一元购活动记录插入
	public void insert(@Param("id") String id,@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype,@Param("vipstatus") String vipstatus
			,@Param("province") String province);

	public int getOrderRelation(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);

	public int getJoinVip(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);

	public int getActivetypeCount(@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);

	public String getOrderProvince(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);

	/**
	 * Its second argument is bound as activitytype, not activetype as in the other methods here,
	 * so the mapped SQL must use that spelling.
	 */
	public String getOrderId(@Param("userid") String userid,@Param("activitytype") String activitytype);

}

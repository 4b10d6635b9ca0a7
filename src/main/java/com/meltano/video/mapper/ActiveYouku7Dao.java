/*
 * Has the same method shapes as the one-insert activity mappers beside it: an insert keyed by id,
 * userid, cpid, spid, activetype, vipstatus and province, plus count lookups and a province
 * lookup.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
* 
* <p>名称：ActiveYouku7Dao.java</p>
* <p>描述：优酷-7元补会员</p>
*/
public interface ActiveYouku7Dao {

	// youku 7元补会员活动记录插入
	public void insert(@Param("id") String id,@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype,@Param("vipstatus") String vipstatus
			,@Param("province") String province);

	public int getOrderRelation(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);

	public int getJoinVip(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);

	public int getActivetypeCount(@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);

	/**
	 * Returns through selectOne, so no matching row gives null and several rows raise
	 * TooManyResultsException.
	 */
	public String getOrderProvince(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);
}

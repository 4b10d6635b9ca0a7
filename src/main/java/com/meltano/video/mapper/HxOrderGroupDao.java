/*
 * Lists HxSubProduct entries for a cpid and spid, and counts, inserts and updates per-order sub
 * rows.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.HxSubProduct;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HxOrderGroupDao {

	public List<HxSubProduct> querySubSpid(@Param("cpid")String cpid,@Param("spid")String spid);
	
	public int countVipSub(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid);

	public int insertSub(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid);
	
	/**
	 * Binds subcpid and subspid in place of cpid and spid.
	 */
	public int updateSub(@Param("userid")String userid,@Param("orderid")String orderid,@Param("subcpid")String subcpid,@Param("subspid")String subspid);
	
}

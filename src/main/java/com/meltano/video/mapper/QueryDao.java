/*
 * Lists VIP join logs by userid and activetype, and order records by userid, cpid and spid.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.QueryOrder;
import com.meltano.video.bean.QueryVip;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Both queries give empty lists, not null, when no rows match.
 */
public interface QueryDao {

	public List<QueryVip> queryVipJoinLog(@Param("userid") String userid,@Param("activetype") String activetype);
	
	public List<QueryOrder> queryOrderRecord(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);
}

/*
 * Returns a raw, untyped list of rows for a userid, cpid and spid.
 */
package com.meltano.video.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ECBLogTempDao {

    public List queryEcbTemp(@Param("userid")String userid, @Param("cpid")String cpid, @Param("spid")String spid);
}

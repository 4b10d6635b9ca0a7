/*
 * Runs MyBatis checks of channel and province controls for a cpid and spid.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * @ClassName: ChannelControlDao
 * @Description:渠道控制
 */
public interface ChannelControlDao {

	public int isChannelControl(@Param("cpid") String cpid,@Param("spid") String spid,@Param("channel") String channel,@Param("province") String province);
	/**
	 * The provinceno argument is bound as province, the name the mapped SQL must use.
	 */
	public String getProvinceType(@Param("cpid") String cpid,@Param("spid") String spid,@Param("province") String provinceno);
}

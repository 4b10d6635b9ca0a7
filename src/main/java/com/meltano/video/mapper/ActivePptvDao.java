package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.VipInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Every argument is passed as a String, including codes and counts, so callers convert values
 * before calling.
 */
public interface ActivePptvDao {
	/**
	 * 记录pptv活动-7MD送视频会员
	 * @param userid用户id
	 * @param cpid
	 * @param spid
	 * @param activetype活动id
	 * @param province省份编号
	 * @param resultcode
	 * @param errorinfo
	 */
	public void insert(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype,@Param("province") String province
			,@Param("resultcode")String resultcode,@Param("errorinfo") String errorinfo);
	
	
	/**
	 * 是否7MD用户
	 * @param userid
	 * @param cpid
	 * @param spid
	 * @return 1：7MD，0：非7MD
	 */
	public int getOrderRelation(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);
	
	/**
	 * 是否参加过该pptv7MD送视频月活动，0：没参加过，1：参加过
	 * @param userid
	 * @param cpid
	 * @param spid
	 * @param activetype
	 * @return 
	 */
	public String getJoinActive(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);
	
	/**
	 * 更新pptv活动
	 * @param userid
	 * @param cpid
	 * @param spid
	 * @param activetype
	 * @return
	 */
	public int updateJoinResult(@Param("resultcode") String resultcode,@Param("errorinfo") String errorinfo,@Param("userid") String userid,
			@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);
	
	/**
	 * 获取省份编号
	 * @param userid
	 * @param cpid
	 * @param spid
	 * @return 省份编号
	 */
	public String getOrderProvince(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid);
	
	/**
	 * 获取用户参数记录、用于pptv积分回退
	 * @param userid
	 * @param cpid
	 * @param spid
	 * @param activetype
	 * @return
	 */
	public List<VipInfo> getJoinRecord(@Param("userid") String userid,@Param("cpid") String cpid,@Param("spid") String spid,@Param("activetype") String activetype);
	
	/**
	 * 获取pptv活动配置
	 * @param cpid
	 * @param spid
	 * @return
	 */
	public ActivityVipConfigBean getActiveConfig(@Param("cpid") String cpid,@Param("spid") String spid);
}

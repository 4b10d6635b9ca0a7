/*
 * Reads and writes the records of a share-and-rank activity through MyBatis: it inserts share and
 * rank rows, counts joins, shares and winners, stores prize delivery details, and lists prize and
 * rank rows. Each argument is bound to the mapped SQL by its @Param name, so renaming one here
 * without changing the matching placeholder breaks the statement. Every argument is passed as a
 * String, the rank and count values included.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityMgtvShareBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The int methods return a primitive, so a null query result raises a MyBatis binding error
 * instead of giving zero. The String lookups go through selectOne, which gives null when no row
 * matches and throws TooManyResultsException when several do. The List queries give an empty list
 * when nothing matches.
 */
public interface ActiveMgtvShareDao {

	/**
	 * 插入分享排行记录
	 * 
	 */
	public void insertShare(@Param("userid") String userid,
			@Param("shareuser") String shareuser,
			@Param("activetime") String activetime,
			@Param("cpid") String cpid,
			@Param("spid") String spid,
			@Param("activetype") String activetype);
	
	/**
	 * 插入排行记录表
	 * 
	 */
	public void insertRank(@Param("userid") String userid,
			@Param("rank") String rank,
			@Param("prize") String prize,
			@Param("activetime") String activetime,
			@Param("count") String count);
	
	/**
	 * 根据用户id获取订购关系
	 * 
	 */
	public String getOrderRelation(@Param("userid") String userid,
			@Param("cpid") String cpid,
			@Param("spid") String spid);
	
	/**
	 * 根据用户id获取订购关系（新）
	 * 
	 */
	public int orderLogCount(@Param("userid") String userid,
			@Param("cpid") String cpid,
			@Param("spid") String spid);
	
	/**
	 * 是否分享过活动
	 * 
	 */
	public int getShareOrderRelation(@Param("userid") String userid,
			@Param("cpid") String cpid,
			@Param("spid") String spid);
	
	
	/**
	 * 获取参与人数
	 * 
	 */
	public int getJoinCount(@Param("cpid") String cpid,
			@Param("spid") String spid ,
			@Param("activetime") String activetime);
	
	/**
	 * 获取分享次数
	 * 
	 */
	public int getShareActive(@Param("userid") String userid,
			@Param("cpid") String cpid,
			@Param("spid") String spid ,
			@Param("activetype") String activetype);
	
	/**
	 * 保存奖品
	 * 
	 */
	public int savePrize(@Param("username") String username,
			@Param("address") String address,
			@Param("phone") String phone,
			@Param("id") String id);
	
	/**
	 * 判断是否为中奖人员
	 * 
	 */
	public int getPrizeCount(@Param("userid") String userid);
	
	/**
	 * 判断今天份分享次数
	 * 
	 */
	public int getTodayCount();
	
	/**
	 * 获取某个人的获奖排名
	 * 
	 */
	public String getSavePrize(@Param("userid") String userid);
	
	/**
	 * 获取获奖人名单记录
	 * 
	 */
	public List<ActivityMgtvShareBean> getPrize();
	
	/**
	 * 获取当前用户参与排名以及当天的分享人数统计
	 * 
	 */
	public List<ActivityMgtvShareBean> getRankNow(@Param("activetime") String activetime);
	
	/**
	 * 获取当天排名
	 * 
	 */
	public List<ActivityMgtvShareBean> getTodayRank(@Param("activetime") String activetime);
}

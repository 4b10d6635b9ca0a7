/*
 * Loads the HxProduct for a cpid and spid, loads an order by userid, orderid, cpid and spid, and
 * marks that order as given or failed. The Tw variants do the same through separate statements,
 * and their success and failure updates also pass vipusertype and vipuserval.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.HxOrder;
import com.meltano.video.bean.HxProduct;

import org.apache.ibatis.annotations.Param;

public interface HxOrderDao {

	public HxProduct getProductBean(@Param("cpid")String cpid,@Param("spid")String spid);
	
	/**
	 * No matching row returns null, and more than one raises TooManyResultsException.
	 */
	public HxOrder getOrderBean(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid);
	
	public HxOrder getOrderTwBean(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid);
	
	public void giveSuccess(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid);
	
	public void giveTwSuccess(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid,@Param("vipusertype")String vipusertype,@Param("vipuserval")String vipuserval);

	public void giveFail(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid);
	
	public void giveTwFail(@Param("userid")String userid,@Param("orderid")String orderid,@Param("cpid")String cpid,@Param("spid")String spid,@Param("vipusertype")String vipusertype,@Param("vipuserval")String vipuserval);
}

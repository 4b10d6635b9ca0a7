/*
 * MyBatis mapper for WotvAiqy receive records. It covers login, the order relation for cpid and
 * spid, and storing contact details. It also lists records by phone, insert time and status, as
 * maps or ReceiveAdExcel rows, and checks and saves logistics info.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ReceiveAdExcel;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface WotvAiqyDao {

    /**
     * Returns the matching row as a raw Map, or null when the username and password match nothing.
     */
    public Map login(@Param("username") String username, @Param("password") String password);

    /**
     * Primitive int result; a null SQL value makes MyBatis throw rather than return 0.
     */
    public int getReceiveAd(@Param("userid") String userid);

    public void insert(@Param("userid") String userid, @Param("username") String username, @Param("phone") String phone, @Param("address") String address);

    //查询用户对应CPID和SPID的关系
    int getOrderRelation(@Param("userid") String userid,
                                          @Param("cpid") String cpid,
                                          @Param("spid") String spid);

    /**
     * Single-row lookup that gives null when absent and an error if several rows match.
     */
    Map getWotvAiqyRecAd(@Param("userid") String userid);

    //获取详情
    List<Map> queryWotvAiqyRecAd(@Param("userid") String userphone,
                                            @Param("inserttime") String inserttime,
                                            @Param("status") String status);
    //获取详情
    List<ReceiveAdExcel> queryWotvAiqyRecAdExcel(@Param("userid") String userphone,
                                                      @Param("inserttime") String inserttime,
                                                      @Param("status") String status);


    //查询是否填写物流信息
    int queryIsSaveLogisticsInfo(@Param("userid") String userphone);

    //保存物流信息
    void saveLogisticsInfo(@Param("userid") String userphone, @Param("logiscomp") String logiscomp, @Param("courierid") String courierid);
}

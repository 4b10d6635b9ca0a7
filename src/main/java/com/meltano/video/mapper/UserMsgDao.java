/*
 * Reads and writes UserMsgBean rows through MyBatis, looked up by user, cpid, spid and activeid.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.UserMsgBean;

import org.apache.ibatis.annotations.Param;

public interface UserMsgDao {

    /**
     * 根据用户、cpid、spid和活动id查询掉落信息
     * @param userid
     * @return
     */
    UserMsgBean getMsg(@Param("userid") String userid,
                       @Param("cpid") String cpid,
                       @Param("spid") String spid,
                       @Param("activeid") String activeid
           );

    /**
     * It takes the whole bean as its parameter object, and the bean's properties feed the insert.
     */
    void insertMsg(UserMsgBean userMsgBean);
}

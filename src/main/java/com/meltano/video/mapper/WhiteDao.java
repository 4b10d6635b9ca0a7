/*
 * Single MyBatis lookup returning a WhiteBean for a userid and cpid; no row gives null.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.WhiteBean;

import org.apache.ibatis.annotations.Param;

public interface WhiteDao {

    /**
     * 判断地市线下用户及是否是互联网宽带用户
     * @param userid
     * @return
     */
    WhiteBean getUser(@Param("userid") String userid,@Param("cpid") String cpid);
}

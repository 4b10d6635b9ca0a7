/*
 * A MyBatis mapper for activity records. Lookups bind their Strings by @Param name, while most
 * writes take a whole ActivityBean, VipLogBean or VipAccountBean, whose properties the SQL reads
 * by name.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.VipAccountBean;
import com.meltano.video.bean.VipLogBean;

import org.apache.ibatis.annotations.Param;

/**
 * 活动dao
 */
public interface ActiveDao
{

    /**
     * @Description:根据发货状态查询活动
     */
    ActivityBean getActivityInfoByFh(@Param("userid") String curUserid, @Param("cpid") String cpid,
                                     @Param("spid") String spid, @Param("fhcpid") String fhcpid,
                                     @Param("fhspid") String fhspid, @Param("activitytype") String activitytype);

    /**
     * For a single-object result, MyBatis returns null when no row matches and throws when several
     * do.
     */
    ActivityBean getActivityInfo(@Param("userid") String curUserid, @Param("cpid") String cpid,
                                 @Param("spid") String spid, @Param("activitytype") String activitytype);


    void orderActivity(ActivityBean bean);


    void cancelActivity(ActivityBean bean);



    void updateVip(ActivityBean bean);

    void updateVipStatus(ActivityBean bean);

    void updateVipMulti(ActivityBean bean);
    void updateContinueVip(ActivityBean bean);

    void updateContinueVipStatus(ActivityBean bean);

    void insert(ActivityBean bean);

    void update(ActivityBean bean);


    /**
     * These two methods take a VipLogBean rather than an ActivityBean, so their SQL can refer only
     * to VipLogBean properties.
     */
    void updateContinueOrder(VipLogBean bean);

    void updateContinueOrderWithFh(VipLogBean bean);

    ActivityBean getActivity(String curUserid);

    void updateVipWithRequestid(ActivityBean bean);

    void updateAccount(VipAccountBean vipAccountBean);

    /**
     * getAccount reads what updateAccount writes, using a bare String key as getActivity does.
     */
    VipAccountBean getAccount(String userid);
}

/*
 * MyBatis mapper for VIP grant records. The get methods look for an existing grant by user and
 * activetype, some narrowed by cpid and spid or by a month value, and the insert and save methods
 * add a grant row. A String lookup with no matching row returns null, while getVipMultiCount
 * returns a primitive int for a user, activetype and orderid.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface VipGiveDao {

    //检查是否vip送过
    String getVipGiveInfo(@Param("userid") String userid,
                          @Param("cpid") String cpid,
                          @Param("spid") String spid,
                          @Param("activetype") String activetype);

    //检查是否vip送过
    String getVipGiveInfoGroup(@Param("userid") String userid,
                          @Param("cpid") String cpid,
                          @Param("spid") String spid,
                          @Param("activetype") String activetype);

    //检查是否vip送过
    String getVipGiveInfoMulti(@Param("userid") String userid,
                               @Param("activetype") String activetype);

    //检查是否vip送过
    String getVipGiveInfoMultiFirst(@Param("userid") String userid,
                          @Param("activetype") String activetype);

    //插入一条vip赠送记录
    void insertVipGiveInfo(@Param("userid") String userid,
                           @Param("cpid") String cpid,
                           @Param("spid") String spid,
                           @Param("viptype") String viptype,
                           @Param("activetype") String activetype);

    //获取订单对应的vip赠送次数
    int getVipMultiCount(@Param("userid") String userid,
                         @Param("activetype") String activetype,
                         @Param("orderid") String orderid);



    /**
     * Binds monthtime as a plain String, so the SQL receives exactly the text the caller formats;
     * getVipGiveInfoByTime takes the same five parameters.
     */
    void saveVipGiveByMonth(@Param("userid") String userid,
                           @Param("cpid") String cpid,
                           @Param("spid") String spid,
                           @Param("activetype") String activetype,
                           @Param("monthtime") String monthtime);


    /**
     * It has the same five bindings as saveVipGiveByMonth, returns null when no row matches, and
     * MyBatis throws if several rows come back.
     */
    String getVipGiveInfoByTime(@Param("userid") String userid,
                          @Param("cpid") String cpid,
                          @Param("spid") String spid,
                          @Param("activetype") String activetype,
                          @Param("monthtime") String monthtime);

}

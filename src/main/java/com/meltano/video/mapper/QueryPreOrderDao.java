/*
 * Runs one MyBatis query whose whole parameter object is an OrderInfo; no match gives an empty
 * list, not null.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;
import com.meltano.video.dto.QueryDataOutPipe;

import java.util.List;

public interface QueryPreOrderDao {

    /**
     * 根据订购信息查询用户订购关系
     * @param params
     * @return
     */
    List<QueryDataOutPipe> getOrder(OrderInfo params);
}

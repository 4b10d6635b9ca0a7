/*
 * Maps an OrderInfo request to a list of QueryDataOutPipe rows through MyBatis.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.OrderInfo;
import com.meltano.video.dto.QueryDataOutPipe;

import java.util.List;

public interface QueryOrderDao {
    public List<QueryDataOutPipe> getOrder(OrderInfo orderRequest);
}

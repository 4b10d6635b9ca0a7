/*
 * Returns a user's receive records as column-to-value maps, or an empty list if there are none.
 */
package com.meltano.video.mapper;

import java.util.HashMap;
import java.util.List;

public interface VipReceiveDao {

    //用户领取的一些信息
    List<HashMap> getVipReceiveConf(String userphone);
}

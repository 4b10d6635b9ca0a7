/*
 * Runs a province control check returned as a primitive int, so a null result raises a MyBatis
 * binding error.
 */
package com.meltano.video.mapper;

import org.apache.ibatis.annotations.Param;

public interface ProvinceControlDao {
    public int isProvinceControl(@Param("cpid")String cpid,
                                 @Param("spid")String spid,
                                 @Param("province")String province);
}

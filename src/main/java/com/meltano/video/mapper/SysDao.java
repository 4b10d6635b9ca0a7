package com.meltano.video.mapper;

/**
 * Time, id and day values come back from the database as strings, so callers must parse them
 * themselves.
 */
public interface SysDao {
    //获取系统时间
    String getSysTime();

    //获取vip的生效时间
    String getEfftTime();

    //获取id
    String getId();

    //获取离当天的天数
    String getSurplusDays();

    //获取当前月的最后一天
    String getLastDay();
}

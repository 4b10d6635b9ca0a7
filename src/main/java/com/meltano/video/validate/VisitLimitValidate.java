/*
 * Enforces call limits for each channel and interface, by hour, day, month, year and in total,
 * with the counters kept in Redis. Both public methods use the first configuration row for the
 * channel and interface. validate only reads the counters and rejects a call once one has reached
 * its limit, while setVisitcount increments them. A limit column that is null or empty turns off
 * both the check and the counting for that period. Errors while counting are logged and swallowed,
 * while errors while checking always surface as BussinessException.
 */
package com.meltano.video.validate;

import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CommConfDao;
import com.meltano.video.redis.RedisService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 查询API接口使用频率限制
 * 具体是针对每个渠道哪个API接口调用多少次验证
 */
@Component
public class VisitLimitValidate {

    private final Logger logger = LoggerFactory.getLogger(VisitLimitValidate.class);
    /**
     * Shared start of every counter key. The full prefix appends the channel, the interface name
     * and a trailing underscore.
     */
    private static final String UNICOM_VIDEO_VISIT_ = "univideo_visit_";
    @Autowired
    private CommConfDao commConfDao;
    @Autowired
    private RedisService redisService;

    /**
     * 按渠道配置校验访问次数是否超出限制
     */
    public void validate(String channel, String interfaceName) throws Exception {
        try {
            // A row matches on CHANNEL and INTERFACENAME, as in setVisitcount, so the limits
            // checked are those of the interface being counted.
            List<Map> confs = commConfDao.getlimitQryConf();
            Map visitMap = null;
            if (confs != null && confs.size() > 0) {
                Iterator it = confs.iterator();
                while (it.hasNext()) {
                    Map map = (Map) it.next();
                    // channel and interfaceName must be non-null, or equals throws and the call
                    // fails with 10030.
                    if (channel.equals(map.get("CHANNEL")) && interfaceName.equals(map.get("INTERFACENAME"))) {
                        visitMap = map;
                        break;
                    }
                }
            }

            if (visitMap != null) {
                // Each period string comes from the current time in the JVM's default time zone.
                // For example, pattern yyyyMMddHH gives ten digits for year, month, day and hour.
                String hour = getLimitKey("yyyyMMddHH");
                String day = getLimitKey("yyyyMMdd");
                String mon = getLimitKey("yyyyMM");
                String year = getLimitKey("yyyy");

                Object hourLimit = visitMap.get("HOURLIMIT");
                Object dayLimit = visitMap.get("DAYLIMIT");
                Object monthLimit = visitMap.get("MONTHLIMIT");
                Object yearLimit = visitMap.get("YEARLIMIT");
                Object totalLimit = visitMap.get("TOTALLIMIT");

                String redisKeyPrefix = UNICOM_VIDEO_VISIT_ + channel + "_" + interfaceName + "_";

                // Hourly counts live in a hash keyed by the day, with one field per hour. The key
                // ends in the yyyyMMdd string and the field is the yyyyMMddHH string.
                if (!StringUtils.isEmpty(hourLimit)) { //访问次数是否有按小时限制的
                    long limitCount = Long.parseLong(hourLimit.toString());
                    Object obj = redisService.hmGet(redisKeyPrefix + day, hour);
                    // The test is >=, so with a limit of 100 the call that finds 100 stored is
                    // rejected, because the counter records calls already made. A missing field
                    // means no calls yet in that period.
                    if (obj != null && Long.parseLong(obj.toString()) >= limitCount) {
                        throw new BussinessException("10031", "访问次数超出最大次数");
                    }
                }
                if (!StringUtils.isEmpty(dayLimit)) {//访问次数是否有按天限制的
                    long limitCount = Long.parseLong(dayLimit.toString());
                    // Daily counts sit in a hash for each month, with one field per day. Monthly
                    // counts below use a hash for each year.
                    Object obj = redisService.hmGet(redisKeyPrefix + mon, day);
                    if (obj != null && Long.parseLong(obj.toString()) >= limitCount) {
                        throw new BussinessException("10032", "访问次数超出最大次数");
                    }
                }
                if (!StringUtils.isEmpty(monthLimit)) {//访问次数是否有按月限制的
                    long limitCount = Long.parseLong(monthLimit.toString());
                    Object obj = redisService.hmGet(redisKeyPrefix + year, mon);
                    if (obj != null && Long.parseLong(obj.toString()) >= limitCount) {
                        throw new BussinessException("10033", "访问次数超出最大次数");
                    }
                }
                if (!StringUtils.isEmpty(yearLimit)) {//访问次数是否有按年限制的
                    long limitCount = Long.parseLong(yearLimit.toString());
                    // Year and total counters are plain keys. Because the prefix already ends in
                    // "_", these keys contain a double underscore, as in prefix + "_year_" + year.
                    Object obj = redisService.get(redisKeyPrefix + "_year_" + year);
                    if (obj != null && Long.parseLong(obj.toString()) >= limitCount) {
                        throw new BussinessException("10034", "访问次数超出最大次数");
                    }
                }
                if (!StringUtils.isEmpty(totalLimit)) {//访问次数是否有按总量限制的
                    long limitCount = Long.parseLong(totalLimit.toString());
                    Object obj = redisService.get(redisKeyPrefix + "_total_");
                    if (obj != null && Long.parseLong(obj.toString()) >= limitCount) {
                        throw new BussinessException("10035", "访问次数超出最大次数");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BussinessException) {
                throw (BussinessException) e;
            } else {
                // Anything else becomes 10030 with the original message, such as a limit or
                // counter that Long.parseLong cannot read, or a Redis failure.
                throw new BussinessException("10030", "验证访问数据限制出现错误，" + e.getMessage());
            }
        }
    }

    /**
     * 设置访问次数到redis
     */
    public void setVisitcount(String channel, String interfaceName) {
        try {
            // The row is looked up again here, so the counters follow the configuration as it
            // stands at counting time.
            Map visitMap = this.getVisitMap(channel, interfaceName);
            if (visitMap != null) {
                Object hourLimit = visitMap.get("HOURLIMIT");
                Object dayLimit = visitMap.get("DAYLIMIT");
                Object monthLimit = visitMap.get("MONTHLIMIT");
                Object yearLimit = visitMap.get("YEARLIMIT");
                Object totalLimit = visitMap.get("TOTALLIMIT");

                String hour = getLimitKey("yyyyMMddHH");
                String day = getLimitKey("yyyyMMdd");
                String mon = getLimitKey("yyyyMM");
                String year = getLimitKey("yyyy");

                String redisKeyPrefix = UNICOM_VIDEO_VISIT_ + channel + "_" + interfaceName + "_";

                if (!StringUtils.isEmpty(hourLimit)) { //访问次数是否有按小时限制的
                    // The expiry is set only when the hash is first created. A day's hash
                    // therefore lives 48 hours from its first hit and is not extended by later
                    // hits.
                    if (redisService.exists(redisKeyPrefix + day)) {
                        redisService.hincr(redisKeyPrefix + day, hour, 1.0);
                    } else {
                        redisService.hincr(redisKeyPrefix + day, hour, 1.0);
                        redisService.expire(redisKeyPrefix + day, 48 * 3600L);
                    }
                }
                if (!StringUtils.isEmpty(dayLimit)) {//访问次数是否有按天限制的
                    if (redisService.exists(redisKeyPrefix + mon)) {
                        redisService.hincr(redisKeyPrefix + mon, day, 1.0);
                    } else {
                        redisService.hincr(redisKeyPrefix + mon, day, 1.0);
                        // A month's hash expires 62 days after its first hit. The yearly hash and
                        // the year and total keys below get no expiry here.
                        redisService.expire(redisKeyPrefix + mon, 62 * 24 * 3600L);
                    }
                }
                if (!StringUtils.isEmpty(monthLimit)) {//访问次数是否有按月限制的
                    redisService.hincr(redisKeyPrefix + year, mon, 1.0);
                }
                if (!StringUtils.isEmpty(yearLimit)) {//访问次数是否有按年限制的
                    redisService.incr(redisKeyPrefix + "_year_" + year, 1L);
                }
                if (!StringUtils.isEmpty(totalLimit)) {//访问次数是否有按总量限制的
                    redisService.incr(redisKeyPrefix + "_total_", 1L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are only logged, so a Redis or configuration error never fails the caller,
            // and that call simply goes uncounted.
            logger.error("设置访问数据出现错误，{}", e.getMessage());
        }
    }

    /**
     * Returns the first row whose CHANNEL and INTERFACENAME equal the arguments. It returns null
     * when no row matches or the list is null or empty.
     */
    private Map getVisitMap(String channel, String interfaceName) {
        List<Map> confs = commConfDao.getlimitQryConf();
        Map visitMap = null;
        if (confs != null && confs.size() > 0) {
            Iterator it = confs.iterator();
            while (it.hasNext()) {
                Map map = (Map) it.next();
                if (channel.equals(map.get("CHANNEL")) && interfaceName.equals(map.get("INTERFACENAME"))) {
                    visitMap = map;
                    break;
                }
            }
        }
        return visitMap;
    }

    private String getLimitKey(String dateFormat) {
        // A new formatter for each call means this bean shares no SimpleDateFormat state, which
        // that class does not make thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new Date());
    }

    public static void main(String[] args) {
        // Prints false, since Spring's isEmpty treats "" as empty.
        System.out.println(!StringUtils.isEmpty(""));
    }
}

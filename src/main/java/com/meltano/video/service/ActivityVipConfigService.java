/*
 * Caches activity VIP configs in memory, keyed by activity type, cpid and spid, in front of
 * ActivityVipConfigDao. Each config is stored under a "config_" key, with its load time stored
 * under a matching "ext_" key. A lookup serves the cached config while that time plus size is
 * still in the future; otherwise it reloads from the database. The map is static, so every
 * instance shares one cache.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.mapper.ActivityVipConfigDao;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 描述：活动配置实现类
 */
@Component
public class ActivityVipConfigService {

	/**
	 * 缓存时间 10分钟
	 */
	public static long size = 1000 * 60 * 10;
	/**
	 * Entries are never removed, only overwritten. A config the DAO returns as null is not cached,
	 * so unconfigured combinations query the database on every call.
	 */
	public static Map<String, Object> map = new ConcurrentHashMap<String, Object>();
	@Autowired
	private ActivityVipConfigDao activityVipDao;

	/**
	 * 根据活动类型、cpid、spid查询活动配置
	 * 
	 * @param activetype
	 *            活动类型
	 * @param cpid
	 *            cpid
	 * @param spid
	 *            spid
	 * @return 活动配置，参数为空或未配置时返回 null
	 */
	public ActivityVipConfigBean getVipConfigBean(String activetype,
			String cpid, String spid) {
		// A parameter that is null or blank returns null without touching the cache or the
		// database.
		if (activetype == null || "".equals(activetype.trim())) {
			return null;
		}
		if (cpid == null || "".equals(cpid.trim())) {
			return null;
		}
		if (spid == null || "".equals(spid.trim())) {
			return null;
		}
		ActivityVipConfigBean config = null;
		long now = new Date().getTime();
		try {
			// 从缓存中获取活动配置数据
			// 从缓存的扩展信息中获取 缓存时间，判断 活动配置信息在缓存中是否过期
			Long cachetime = (Long) map.get("ext_" + activetype + "_" + cpid + "_"
					+ spid);
			if (cachetime != null) {
				// 如果缓存信息中没有过期，从缓存中获取最新的数据
				if (cachetime + size > now) {
					config = (ActivityVipConfigBean) map.get("config_" + activetype
							+ "_" + cpid + "_" + spid);
				}
			}
		} catch (Exception e) {
		}
		if (config == null) {
			// 从业务数据库中获取数据
			config = activityVipDao.findVipConfig(activetype, cpid, spid);
			// When the database returns null, the old expired entries stay in the map but are no
			// longer served.
			if (config != null) {
				// 将缓存时间放入扩展空间
				map.put("ext_" + activetype + "_" + cpid + "_" + spid, now);
				// 将其配置信息放入缓存中
				map.put("config_" + activetype + "_" + cpid + "_" + spid, config);
			}
		}
		return config;
	}
}

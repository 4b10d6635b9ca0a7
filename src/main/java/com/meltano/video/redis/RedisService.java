/*
 * Thin wrapper over StringRedisTemplate for counters, plain get/set/delete/exists, expiry and hash
 * fields. incrAdd counts up and incrBack counts down, and each sets the expiry only when its
 * result shows the counter has just moved off 0.
 */
package com.meltano.video.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis计数与缓存操作，值均以字符串存放
 */
@Component
public class RedisService {

	@Autowired
	private StringRedisTemplate redisTemplate;

	// 加1
	public long incr(String key) {
		return incr(key, 1L);
	}

	// 加delta
	public long incr(String key, long delta) {
		// Redis treats a missing key as 0 before adding, so the first call with delta 1 returns 1.
		return redisTemplate.opsForValue().increment(key, delta);
	}

	// 加1，新建的key设置过期时间(秒)
	public long incrAdd(String key, long secs) {
		long count = incr(key, 1L);
		// Example: key absent gives 1 and the TTL is set; a second call gives 2 and leaves the TTL
		// running from the first, so the window is fixed rather than sliding.
		if (count == 1) {
			expire(key, secs);
		}
		return count;
	}

	// 减1（回退incrAdd），新建的key设置过期时间(秒)
	public long incrBack(String key, long secs) {
		long count = incr(key, -1L);
		// An absent key decrements to -1 and gets the same TTL, so a counter created by a step
		// back still expires.
		if (count == -1) {
			expire(key, secs);
		}
		return count;
	}

	public String get(String key) {
		return redisTemplate.opsForValue().get(key);
	}

	public void add(String key, String value) {
		redisTemplate.opsForValue().set(key, value);
	}

	public void removeKey(String key) {
		redisTemplate.delete(key);
	}

	public boolean exists(String key) {
		return Boolean.TRUE.equals(redisTemplate.hasKey(key));
	}

	// 设置过期时间(秒)
	public void expire(String key, long secs) {
		redisTemplate.expire(key, secs, TimeUnit.SECONDS);
	}

	// hash字段加delta
	public void hincr(String key, String field, double delta) {
		redisTemplate.opsForHash().increment(key, field, delta);
	}

	public Object hmGet(String key, String field) {
		return redisTemplate.opsForHash().get(key, field);
	}
}

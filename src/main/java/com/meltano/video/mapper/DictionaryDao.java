/*
 * Looks up dictionary values with caching, so each key string gets its own entry in dictionary.
 */
package com.meltano.video.mapper;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;

@CacheConfig(cacheNames = "dictionary")
public interface DictionaryDao {
	
	@Cacheable
	public String getValue(String key);

}

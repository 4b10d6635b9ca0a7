/*
 * Clears Spring caches, either on this node alone or on a list of nodes by sending an HTTP GET to
 * each one's clear endpoint.
 */
package com.meltano.video.controller;

import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.util.URLUtil;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 清除缓存
 */
@RestController
public class Cache {
	/**
	 * Read from the cache.nodes property, or else from the comma-separated default of 21 URLs,
	 * which Spring splits into the array; each default entry points at the cleanCache path with no
	 * cacheName, so each node takes the local branch.
	 */
	@Value("${cache.nodes:"
			+ "http://10.199.99.136:9080/video-activity/cleanCache,"
			+ "http://10.199.99.160:9080/video-activity/cleanCache,"
			+ "http://10.199.99.161:9080/video-activity/cleanCache,"
			+ "http://10.199.99.142:9080/video-activity/cleanCache,"
			+ "http://10.199.99.141:9080/video-activity/cleanCache,"
			+ "http://172.16.123.13:9021/video-activity/cleanCache,"
			+ "http://172.16.123.13:9022/video-activity/cleanCache,"
			+ "http://172.16.123.14:9021/video-activity/cleanCache,"
			+ "http://172.16.123.14:9022/video-activity/cleanCache,"
			+ "http://172.16.123.15:9021/video-activity/cleanCache,"
			+ "http://172.16.123.15:9022/video-activity/cleanCache,"
			+ "http://172.16.123.16:9021/video-activity/cleanCache,"
			+ "http://172.16.123.16:9022/video-activity/cleanCache,"
			+ "http://172.16.123.21:9021/video-activity/cleanCache,"
			+ "http://172.16.123.21:9022/video-activity/cleanCache,"
			+ "http://172.16.123.22:9021/video-activity/cleanCache,"
			+ "http://172.16.123.22:9022/video-activity/cleanCache,"
			+ "http://172.16.123.23:9021/video-activity/cleanCache,"
			+ "http://172.16.123.23:9022/video-activity/cleanCache,"
			+ "http://172.16.123.24:9021/video-activity/cleanCache,"
			+ "http://172.16.123.24:9022/video-activity/cleanCache"
			+ "}")
	private String[] nodes;
	@Autowired
	private CacheManager cacheManager;
	
    /**
     * cacheName为all时请求所有节点的清除接口，否则清除本节点的全部缓存
     */
    @RequestMapping("/cleanCache")
    public DataOutPipe<?> cleanCahe(String cacheName){
    	DataOutPipe<?> pipe = new DataOutPipe<>();
    	// The match is exact and case-sensitive, so "ALL" or a specific cache name clears the
    	// local caches instead.
    	if(StringUtils.isNotEmpty(cacheName) && cacheName.equals("all")){
    		for (String node : nodes) {
    			try {
					// A failure is printed and skipped so the remaining nodes are still called;
					// this node clears itself only if its own URL is in the list.
					URLUtil.get(node);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}else{
    		Collection<String> names = cacheManager.getCacheNames();
    		for (String name : names) {
    			System.out.println(name);
    			cacheManager.getCache(name).clear();
    		}
    	}
    	// The reply is the same empty pipe whether nodes failed or not.
    	return pipe;
    }
     
}

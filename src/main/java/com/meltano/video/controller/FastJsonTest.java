/*
 * Exposes a manual check that prints an expected fastjson error line, parses a JSON string
 * carrying an @type field, and prints either the parsed result or the exception message for
 * comparison.
 */
package com.meltano.video.controller;

import com.alibaba.fastjson.JSONObject;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 单独测试fastjson的升级是否成功
 */
@RestController
public class FastJsonTest {
	@RequestMapping("/fastjson")
    public String fastjson(){
		System.out.println("/*************************测试fastjson升级是否成功开始*************************/");
		System.out.println("输出下面内容代表成功： ");
		System.out.println("com.alibaba.fastjson.JSONException: safeMode not support autoType : java.net.InetSocketAddress");
        try{
        	String jsonStr = "{\"x\":{\"@type\":\"java.net.InetSocketAddress\"{\"address\":,\"val\":\"x.threatbook.com\"}}}";
        	Object json1 = JSONObject.parse(jsonStr);
        	System.out.println("测试输出内容=>" + json1);
        }catch (Exception e) {
			System.out.println("输出信息=》" + e.getMessage());
		}
        
        System.out.println("/**************************测试fastjson升级是否成功结束************************/");
    	// Returns null, so the response body is empty; the result is read from standard output.
    	return null;
    }
}

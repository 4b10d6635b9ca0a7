/*
 * Tests two maintenance endpoints through the MockMvc set up by JobTest. The first plants an entry
 * in the channelBean cache and expects /cleanCache to remove it, and the second reads console
 * output captured by OutputCapture after /fastjson.
 */
package com.meltano.video.cache;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.meltano.video.JobTest;

import org.junit.Rule;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.cache.CacheManager;

/**
 * /cleanCache 与 /fastjson
 */
public class CacheJobTest extends JobTest {

	/**
	 * Captures everything written to standard output during each test, so the endpoint's printed
	 * message can be asserted.
	 */
	@Rule
	public OutputCapture out = new OutputCapture();

	@Autowired
	private CacheManager cacheManager;

	@Test
	public void cleanCache() throws Exception {
		// Seeds a known key so that its absence afterwards proves the cache was actually cleared
		// and not merely left empty.
		cacheManager.getCache("channelBean").put("cachetest", "x");
		mvc.perform(get("/cleanCache")).andExpect(jsonPath("$.resultcode").value("0"));
		assertNull(cacheManager.getCache("channelBean").get("cachetest"));
	}

	@Test
	public void fastjsonSafeMode() throws Exception {
		mvc.perform(get("/fastjson")).andExpect(status().isOk());
		// A 200 status alone does not show which path ran; the printed autoType rejection message
		// confirms that the deserialization was refused.
		assertThat(out.toString(), containsString("输出信息=》safeMode not support autoType : java.net.InetSocketAddress"));
	}
}

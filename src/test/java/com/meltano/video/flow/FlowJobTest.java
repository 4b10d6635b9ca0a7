/*
 * Drives /queryUsedFlow through MockMvc with requests signed the way the service checks them, then
 * inspects both the JSON reply and the Redis visit counters it maintains. Each test starts from
 * zero counters for channel flowch because clean runs before it. The tests cover paging of the
 * usage details, each visit-count tier, a channel with its own limit, and the request checks, each
 * with its expected result code.
 */
package com.meltano.video.flow;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.meltano.video.JobTest;
import com.meltano.video.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * /queryUsedFlow：渠道签名、IP、访问次数限制与分页
 */
public class FlowJobTest extends JobTest {

	/**
	 * Prefix of every Redis counter the endpoint keeps for channel flowch and this interface,
	 * covering the daily hash, the monthly and yearly keys and the total.
	 */
	private static final String P = "univideo_visit_flowch_queryUsedFlow_";

	@Before
	public void clean() {
		// Removes all counters under the prefix so that the counts asserted later start from
		// nothing.
		redis.delete(redis.keys(P + "*"));
	}

	private MockHttpServletRequestBuilder query(String channel, String user, String page, long ts) {
		// Uses 20240101 as the default start date; the end date is always 20240131 and the page
		// size is always 2.
		return query(channel, user, page, ts, "20240101");
	}

	private MockHttpServletRequestBuilder query(String channel, String user, String page, long ts, String start) {
		String t = String.valueOf(ts);
		// The MD5 is taken over channel, end date, page, size, start date, timestamp and user id,
		// followed by the channel password, in exactly this order; changing any parameter without
		// recomputing the hash breaks the signature.
		String sign = MD5.MD5Encode(channel + "20240131" + page + "2" + start + t + user + "flowpwd1");
		return get("/queryUsedFlow").param("channel", channel).param("userid", user).param("startdate", start)
				.param("enddate", "20240131").param("page", page).param("size", "2").param("timestamp", t).param("sign", sign);
	}

	private ResultActions call(MockHttpServletRequestBuilder b, String code) throws Exception {
		// Every call asserts the resultcode first and hands back the ResultActions so callers can
		// chain further checks on the body.
		return mvc.perform(b).andExpect(jsonPath("$.resultcode").value(code));
	}

	private String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	@Test
	public void queryUsedFlowPages() throws Exception {
		long ts = System.currentTimeMillis();
		// With size 2, user 13050000001 has three usage rows in the range: page 1 holds two,
		// starting at 20240101, and page 2 holds the third, 20240120, for a total of 600.
		call(query("flowch", "13050000001", "1", ts), "0").andExpect(jsonPath("$.data.usedflow").value("600"))
				.andExpect(jsonPath("$.data.details", hasSize(2))).andExpect(jsonPath("$.data.details[0].usedate").value("20240101"));
		call(query("flowch", "13050000001", "2", ts), "0").andExpect(jsonPath("$.data.details", hasSize(1)))
				.andExpect(jsonPath("$.data.details[0].usedate").value("20240120"));
		// 区间内无用量记录：总量为 0，明细为空
		call(query("flowch", "13050000002", "1", ts), "0").andExpect(jsonPath("$.data.userid").value("13050000002"))
				.andExpect(jsonPath("$.data.usedflow").value("0")).andExpect(jsonPath("$.data.details", hasSize(0)));
		// Three calls after clean() leave the current hour's field in today's hash at 3 and the
		// total at 3, so each accepted request adds exactly one to each counter.
		assertEquals("3", redis.opsForHash().get(P + now("yyyyMMdd"), now("yyyyMMddHH")));
		assertEquals("3", redis.opsForValue().get(P + "_total_"));
	}

	@Test
	public void visitLimits() throws Exception {
		// Each row gives the key suffix, the hash field (null for a plain string key), the value
		// to preset and the result code expected once the counter holds that value.
		String[][] counters = { { now("yyyyMMdd"), now("yyyyMMddHH"), "100", "10031" },
				{ now("yyyyMM"), now("yyyyMMdd"), "1000", "10032" }, { now("yyyy"), now("yyyyMM"), "10000", "10033" },
				{ "_year_" + now("yyyy"), null, "100000", "10034" }, { "_total_", null, "1000000", "10035" } };
		for (String[] c : counters) {
			// Resets before every row so that only one counter is preset at a time and a failure
			// points at a single tier.
			clean();
			if (c[1] == null) {
				redis.opsForValue().set(P + c[0], c[2]);
			} else {
				redis.opsForHash().put(P + c[0], c[1], c[2]);
			}
			call(query("flowch", "13050000001", "1", System.currentTimeMillis()), c[3]);
		}
	}

	@Test
	public void limitsOfOwnInterface() throws Exception {
		// This channel's keys fall outside the prefix cleared by clean(), so they are deleted
		// here; otherwise earlier runs would leave the count above zero.
		redis.delete(redis.keys("univideo_visit_flowch16_*"));
		long ts = System.currentTimeMillis();
		call(query("flowch16", "13050001601", "1", ts), "0");
		call(query("flowch16", "13050001601", "1", ts), "0");
		// The first two requests pass and the third is refused with 10031.
		call(query("flowch16", "13050001601", "1", ts), "10031");
	}

	@Test
	public void checkErrors() throws Exception {
		long ts = System.currentTimeMillis();
		// An empty start date is reported as 10002 before any signature or limit check can reject
		// the call.
		call(query("flowch", "13050000001", "1", ts, ""), "10002")
				.andExpect(jsonPath("$.errorinfo").value("开始时间不能为空"));
		// The timestamp here is in milliseconds; moving it 200000 ms into the past makes it count
		// as expired, also reported with 10002.
		call(query("flowch", "13050000001", "1", ts - 200000), "10002").andExpect(jsonPath("$.errorinfo").value("timestamp已失效"));
		call(query("nosuchch", "13050000001", "1", ts), "9071");
		call(query("flowch", "13050000001", "1", ts).param("sign", "x"), "10006");
		call(query("flowch", "13050000001", "1", ts).with(r -> {
			r.setRemoteAddr("10.1.1.1");
			return r;
		}), "10005");
	}
}

package com.meltano.video.activity;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.meltano.video.JobTest;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;

/**
 * /queryActivityMsg and /reciveActivityMsg with the rows of data.sql (msgcp/1303, activity 13, users 130300003NN).
 */
public class ActivityMsgJobTest extends JobTest {

	@Autowired
	private CacheManager caches;

	private String code(String path, String... kv) throws Exception {
		MockHttpServletRequestBuilder r = get(path);
		for (int i = 0; i < kv.length; i += 2) {
			r.param(kv[i], kv[i + 1]);
		}
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString()).getString("resultcode");
	}

	/** /queryActivityMsg signed as the code checks it: sorted keys and values, then the cp/sp password. */
	private String query(String phone, String type, long ts) throws Exception {
		String u = DesUtil.encode(phone, "msgpwd13"), t = String.valueOf(ts);
		String sign = MD5.MD5Encode("cpidmsgcpserialid1spid1303timestamp" + t + "type" + type + "userid" + u + "msgpwd13");
		return code("/queryActivityMsg", "userid", u, "cpid", "msgcp", "spid", "1303", "serialid", "1", "type", type,
				"timestamp", t, "signature", sign);
	}

	private String query(String phone, String type) throws Exception {
		return query(phone, type, System.currentTimeMillis() / 1000);
	}

	private String status(String column, String phone) {
		return jdbc.queryForObject("select " + column + " from ACTIVITY where USERID = ? and ACTIVETYPE = '13'", String.class, phone);
	}

	@Test
	public void queryActivityMsgMarksPendingVip() throws Exception {
		assertEquals("0", query("13030000301", "0"));
		assertEquals("3", status("VIPSTATUS", "13030000301"));
		assertEquals("8007", query("13030000301", "0"));
	}

	@Test
	public void queryActivityMsgMarksPendingMonthlyOnContinueDay() throws Exception {
		assertEquals("0", query("13030000301", "1"));
		assertEquals("2", status("VIPCONSTATUS", "13030000301"));
		assertEquals("8007", query("13030000301", "1"));
		String other = String.valueOf(Integer.parseInt(new SimpleDateFormat("dd").format(new Date())) % 28 + 1);
		caches.getCache("dictionary").put("continuetime", other);
		try {
			assertEquals("9081", query("13030000301", "1"));
		} finally {
			caches.getCache("dictionary").evict("continuetime");
		}
	}

	@Test
	public void queryActivityMsgChecks() throws Exception {
		assertEquals("9052", code("/queryActivityMsg", "userid", "x", "cpid", "msgcp", "spid", "1303", "type", "0"));
		assertEquals("9053", query("13030000301", "0", System.currentTimeMillis() / 1000 - 400));
		assertEquals("9054", code("/queryActivityMsg", "userid", "x", "cpid", "msgcp", "spid", "1303", "type", "0",
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "signature", "bad"));
		assertEquals("9055", query("12345", "0"));
		assertEquals("9085", query("13030000399", "0"));
		assertEquals("9098", query("13030000302", "0"));
		assertEquals("9084", query("13030000303", "0"));
		assertEquals("9089", query("13030000304", "0"));
		assertEquals("9087", query("13030000305", "0"));
		assertEquals("9082", query("13030000305", "1"));
		assertEquals("9082", query("13030001701", "1"));
		assertEquals("9083", query("13030000306", "1"));
	}

	private String recive(String type) throws Exception {
		return code("/reciveActivityMsg", "userid", "13030000307", "cpid", "msgcp", "spid", "1303", "givestatus", "0", "type", type);
	}

	@Test
	public void reciveActivityMsgRecordsAnswer() throws Exception {
		assertEquals("0", recive("0"));
		assertEquals("0", status("VIPSTATUS", "13030000307"));
		assertEquals("0", recive("1"));
		assertEquals("0", status("VIPCONSTATUS", "13030000307"));
		assertEquals("9085", recive("0"));
		assertEquals("9050", code("/reciveActivityMsg", "cpid", "msgcp", "spid", "1303", "type", "0"));
	}
}

package com.meltano.video.activity;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.meltano.video.JobTest;

/**
 * /continueOrder (users 130300002NN) and /continueVip (users 130300001NN, one product per route) with the rows of
 * data.sql.
 */
public class ContinueJobTest extends JobTest {

	@Before
	public void clearLocks() {
		redis.delete(redis.keys("*_1303000????"));
	}

	private String code(String path, String user, String cpid, String spid, String... kv) throws Exception {
		MockHttpServletRequestBuilder r = get(path).param("userid", user).param("cpid", cpid).param("spid", spid);
		for (int i = 0; i < kv.length; i += 2) {
			r.param(kv[i], kv[i + 1]);
		}
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString()).getString("resultcode");
	}

	private String row(String sql, String user) {
		return jdbc.queryForObject(sql, String.class, user);
	}

	@Test
	public void continueOrderRenewsThroughRenewalPlatform() throws Exception {
		assertEquals("0", code("/continueOrder", "13030000201", "tencent", "84"));
		assertEquals("1", row("select count(1) from CYCLE_ORDER where USERID = ? and ORDERID is null", "13030000201"));
		assertEquals("续订：续订成功", row("select ERRORINFO from ORDER_LOG where USERID = ? and ERRORCODE = '0'", "13030000201"));
		assertEquals("8002", code("/continueOrder", "13030000201", "tencent", "84"));
		assertEquals("8001", code("/continueOrder", "13030000201", "tencent", "84"));
	}

	@Test
	public void continueOrderChecks() throws Exception {
		assertEquals("0", code("/continueOrder", "13030000202", "tencent", "84"));
		assertEquals("0", row("select count(1) from CYCLE_ORDER where USERID = ?", "13030000202"));
		assertEquals("10018", code("/continueOrder", "13030000203", "contcp", "84"));
		assertEquals("10019", code("/continueOrder", "13030000204", "contcp", "84"));
		assertEquals("10022", code("/continueOrder", "13030000205", "contcp", "84"));
		assertEquals("9065", code("/continueOrder", "13030000206", "contcp", "84"));
		assertEquals("10017", code("/continueOrder", "13030000299", "contcp", "84"));
		assertEquals("10017", row("select ERRORCODE from ORDER_LOG where USERID = ?", "13030000299"));
	}

	@Test
	public void continueVipGivesMonthlyVipOnEveryRoute() throws Exception {
		String[][] routes = { { "101", "tencent", "84" }, { "102", "tencent", "85" }, { "103", "aiqy", "1303" },
				{ "104", "aiqy", "1304" }, { "105", "youtu", "21156" }, { "106", "youtu", "1167" }, { "107", "mangtv16", "1303" },
				{ "108", "pptv", "1303" }, { "109", "cctv", "1303" }, { "110", "leshilt", "1303" }, { "111", "huashuapp", "1303" },
				{ "112", "fengx", "1303" }, { "114", "aiqy", "1305", "20" }, { "117", "sohutv", "1303" },
				{ "113", "keep", "1303", "30", "990099" }, { "115", "keep", "1304", "30", "990099", "acid", "c1303" },
				{ "116", "keep", "1304", "30", "990099", "orderchannel2", "ch1303" } };
		for (String[] r : routes) {
			String user = "13030000" + r[0], type = r.length > 3 ? r[3] : "30", want = r.length > 4 ? r[4] : "0";
			String[] extra = r.length > 5 ? new String[] { r[5], r[6] } : new String[0];
			assertEquals(user, want, code("/continueVip", user, r[1], r[2], concat(extra, "activityType", type)));
			assertEquals(user, want, row("select VIPCONSTATUS from ACTIVITY where USERID = ?", user));
		}
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		assertEquals(month + "0113030000113_30_1303", row("select REQUESTID from ACTIVITY where USERID = ?", "13030000113"));
		assertEquals("10014", code("/continueVip", "13030000101", "tencent", "84", "activityType", "30"));
	}

	@Test
	public void continueVipChecks() throws Exception {
		assertEquals("10015", code("/continueVip", "", "tencent", "84", "activityType", "30"));
		assertEquals("10011", code("/continueVip", "13030000120", "tencent", "84", "activityType", "30"));
		assertEquals("10021", code("/continueVip", "13030000121", "tencent", "84", "activityType", "30"));
		assertEquals("8005", code("/continueVip", "13030000122", "tencent", "84", "activityType", "30"));
		assertEquals("8003", code("/continueVip", "13030000122", "tencent", "84", "activityType", "30"));
		assertEquals("10013", code("/continueVip", "13030000123", "tencent", "84", "activityType", "30"));
		assertEquals("10013", code("/continueVip", "13030000124", "tencent", "84", "activityType", "30"));
		assertEquals("9089", code("/continueVip", "13030000125", "tencent", "84", "activityType", "30"));
		assertEquals("9109", code("/continueVip", "13030000126", "tencent", "1303", "activityType", "30"));
		assertEquals("2", row("select VIPCONSTATUS from ACTIVITY where USERID = ?", "13030000126"));
	}

	private static String[] concat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}

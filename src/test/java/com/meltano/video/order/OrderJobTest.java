/*
 * Runs the order, cancel and query endpoints end to end against the rows of data.sql and asserts
 * both the result codes and the database rows they write. Two signing helpers build the requests:
 * cp/cpCall sign with the cp/sp password, ch signs with the channel password, and both pass their
 * pairs through call, where extra pairs override the defaults. Before each test, the Redis keys
 * for the test users are deleted so that results from one test do not affect another. Timestamps
 * are Unix seconds.
 */
package com.meltano.video.order;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.JobTest;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;

/**
 * Order jobs with the rows of data.sql: tencent 101 and ordcp 9502 (cp/sp password 12345678), channel ordch
 * (87654321), one user 130100000NN per test.
 */
public class OrderJobTest extends JobTest {

	@Before
	public void clearLocks() {
		// Each ? matches one character, so the four at the end cover every user 1301000xxxx, both
		// 130100000NN and 1301000160N.
		redis.delete(redis.keys("v*_tencent_*_1301000????"));
	}

	private static String now() {
		// Seconds, not milliseconds: the order endpoints compare this against their own clock.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Posts the name/value pairs (a later pair replaces an earlier one) and returns the reply. */
	private JSONObject call(String path, String... kv) throws Exception {
		// A LinkedHashMap keeps the first position of each name but takes its last value, so an
		// extra pair such as signature x replaces the computed signature instead of being sent
		// twice.
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		MockHttpServletRequestBuilder r = post(path);
		for (Map.Entry<String, String> e : p.entrySet()) {
			r.param(e.getKey(), e.getValue());
		}
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString());
	}

	/** /order, /cancel or /queryOrder signed with the cp/sp password; extra pairs added last. */
	private String cp(String path, String spid, String phone, String... extra) throws Exception {
		return cpCall(path, spid, phone, now(), extra).getString("resultcode");
	}

	private JSONObject cpCall(String path, String spid, String phone, String ts, String... extra) throws Exception {
		// The phone is DES-encoded with the same password used in the signature; spid 9502 belongs
		// to cpid ordcp and any other spid is sent as the other cpid.
		String u = DesUtil.encode(phone, "12345678"), cpid = "9502".equals(spid) ? "ordcp" : "tencent";
		String[] kv = { "cpid", cpid, "spid", spid, "userid", u, "channel", "web", "timestamp", ts, "signature",
				MD5.MD5Encode(cpid + spid + u + "12345678" + ts) };
		return call(path, concat(kv, extra));
	}

	/** /channelOrder or /channelOrderVip (type 0 order, 1 cancel) signed with the channel password. */
	private JSONObject ch(String path, String type, String spid, String phone, String... extra) throws Exception {
		String u = DesUtil.encode(phone, "87654321"), ts = now();
		String[] kv = { "channel", "ordch", "type", type, "orderid", "O1", "cpid", "tencent", "spid", spid, "userid", u,
				"timestamp", ts, "signature", MD5.MD5Encode("O1" + type + "tencent" + spid + u + "87654321" + ts) };
		return call(path, concat(kv, extra));
	}

	private static String[] concat(String[] a, String[] b) {
		// copyOf pads the array with nulls, and arraycopy then fills those slots with b, so the
		// extras always follow the defaults.
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private String row(String sql, String phone) {
		// queryForObject needs exactly one row; a missing or duplicated row makes the assertion
		// fail with an exception instead of a mismatch.
		return jdbc.queryForObject(sql, String.class, phone);
	}

	private static String first(JSONObject r) {
		JSONObject o = r.getJSONArray("data").getJSONObject(0);
		// Produces count|cpid|spid|orderstatus for the first data entry, for example
		// 1|tencent|101|0; the reply must hold at least one entry.
		return r.getJSONArray("data").size() + "|" + o.getString("cpid") + "|" + o.getString("spid") + "|" + o.getString("orderstatus");
	}

	@Test
	public void orderWritesOrderActivityAndLog() throws Exception {
		assertEquals("0", cp("/order", "101", "13010000001", "ordertype", "1"));
		assertEquals("0|web", row("select STATUS || '|' || ORDERCHANNEL from ORDERINFO where USERID = ?", "13010000001"));
		assertEquals("11|2|北京", row("select ACTIVETYPE || '|' || VIPSTATUS || '|' || PROVINCE from ACTIVITY where USERID = ?", "13010000001"));
		assertEquals("0", row("select ERRORCODE from ORDER_LOG where USERID = ?", "13010000001"));
		// A second order for a product the user already holds is refused with 9060, even with a
		// different ordertype.
		assertEquals("9060", cp("/order", "101", "13010000001", "ordertype", "2"));
	}

	@Test
	public void cancelThenReorderInSameMonth() throws Exception {
		// Cancelling before any order exists gives 9063, and cancelling twice gives 9064 further
		// down.
		assertEquals("9063", cp("/cancel", "101", "13010000002", "canceltype", "1"));
		assertEquals("0", cp("/order", "101", "13010000002", "ordertype", "1"));
		assertEquals("0", cp("/cancel", "101", "13010000002", "canceltype", "1"));
		assertEquals("1|1", row("select STATUS || '|' || CANCELTYPE from ORDERINFO where USERID = ?", "13010000002"));
		assertEquals("1", row("select ORDERSTATUS from ACTIVITY where USERID = ?", "13010000002"));
		assertEquals("9064", cp("/cancel", "101", "13010000002", "canceltype", "2"));
		// Re-ordering in the same month after a cancel is accepted and sets the ORDERINFO status
		// back to 0.
		assertEquals("0", cp("/order", "101", "13010000002", "ordertype", "1"));
		assertEquals("0", row("select STATUS from ORDERINFO where USERID = ?", "13010000002"));
	}

	@Test
	public void orderAndCancelLocalProduct() throws Exception {
		assertEquals("0", cp("/order", "9516", "13010001601", "ordertype", "1"));
		assertEquals("0", cp("/cancel", "9516", "13010001601", "canceltype", "1"));
		assertEquals("1", row("select STATUS from ORDERINFO where USERID = ?", "13010001601"));
	}

	@Test
	public void vacControlledOrderReleasesItsLock() throws Exception {
		// For spid 85 the order also writes one VAC_ORDER row, which the count below checks.
		assertEquals("0", cp("/order", "85", "13010001602", "ordertype", "1"));
		assertEquals("1", row("select count(1) from VAC_ORDER where USERID = ?", "13010001602"));
		assertEquals("0", cp("/cancel", "85", "13010001602", "canceltype", "2"));
		// the same-month re-order of a recorded vac order skips the CAP branch
		assertEquals("0", cp("/order", "85", "13010001602", "ordertype", "2"));
	}

	@Test
	public void queryOrder() throws Exception {
		cp("/order", "101", "13010000003", "ordertype", "1");
		// The query returns one entry, with orderstatus 0 for the order placed just above.
		assertEquals("1|tencent|101|0", first(cpCall("/queryOrder", "101", "13010000003", now())));
		// An empty signature pair replaces the computed one and the query is refused with 9054.
		assertEquals("9054", cp("/queryOrder", "101", "13010000003", "signature", ""));
	}

	@Test
	public void orderChecks() throws Exception {
		// 600 seconds back, far enough that the order is rejected as stale with 9053.
		String old = String.valueOf(System.currentTimeMillis() / 1000 - 600);
		assertEquals("9053", cpCall("/order", "101", "13010000004", old, "ordertype", "1").getString("resultcode"));
		assertEquals("9054", cp("/order", "101", "13010000004", "ordertype", "1", "signature", "x"));
		assertEquals("0", cp("/order", "101", "13010000004", "ordertype", "1"));
		// cp/sp ordcp 9502 lists 101 as mutex
		assertEquals("9061", cp("/order", "9502", "13010000004", "ordertype", "1"));
	}

	@Test
	public void channelOrderAndCancel() throws Exception {
		// An order for spid 84 placed through the channel is recorded under SPID 101, so the row
		// checks filter on 101.
		assertEquals("0", ch("/channelOrder", "0", "84", "13010000005").getString("resultcode"));
		assertEquals("0", row("select STATUS from ORDERINFO where USERID = ? and SPID = '101'", "13010000005"));
		assertEquals("0", ch("/channelOrder", "1", "84", "13010000005").getString("resultcode"));
		assertEquals("1", row("select STATUS from ORDERINFO where USERID = ? and SPID = '101'", "13010000005"));
		assertEquals("9070", ch("/channelOrder", "0", "84", "13010000005", "channel", "").getString("resultcode"));
		assertEquals("9071", ch("/channelOrder", "0", "84", "13010000005", "channel", "nosuch").getString("resultcode"));
		// Type is signed as 1 but then overridden to 0, so the signature no longer matches and
		// 9054 is expected.
		assertEquals("9054", ch("/channelOrder", "1", "84", "13010000005", "type", "0").getString("resultcode"));
	}

	@Test
	public void channelOrderVipAndQuery() throws Exception {
		// The VIP variant takes activetype, usertype and userval and returns orderstatus and
		// vipstatus in the reply next to resultcode.
		JSONObject r = ch("/channelOrderVip", "0", "101", "13010000006", "activetype", "11", "usertype", "1", "userval", "10001");
		assertEquals("0|0|0", r.getString("resultcode") + "|" + r.getString("orderstatus") + "|" + r.getString("vipstatus"));
		assertEquals("0", row("select VIPSTATUS from ACTIVITY where USERID = ?", "13010000006"));
		// Without the activetype/usertype/userval extras, this user's request ends with 9084.
		assertEquals("9084", ch("/channelOrderVip", "0", "101", "13010000007").getString("resultcode"));
		String u = DesUtil.encode("13010000006", "87654321"), ts = now();
		r = call("/queryChannelOrder", "channel", "ordch", "cpid", "tencent", "spid", "84", "userid", u, "timestamp", ts,
				"signature", MD5.MD5Encode("tencent84" + u + "87654321" + ts));
		assertEquals("1|tencent|84|0", first(r));
		// With only a timestamp and no channel, the request fails at the channel check with 9070.
		assertEquals("9070", call("/queryChannelOrder", "timestamp", ts).getString("resultcode"));
	}
}

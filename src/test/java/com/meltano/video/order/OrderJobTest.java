package com.meltano.video.order;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.JobTest;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;

/**
 * Order jobs with the rows of data.sql: tencent 101 and ordcp 9502 (cp/sp password 12345678), channel ordch (87654321),
 * users 130100000NN (one per test).
 */
public class OrderJobTest extends JobTest {

	@Autowired
	private StringRedisTemplate redis;

	@Autowired
	private JdbcTemplate jdbc;

	@Before
	public void clearLocks() {
		redis.delete(redis.keys("v*_tencent_*_1301000????"));
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private JSONObject call(MockHttpServletRequestBuilder r) throws Exception {
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString());
	}

	/** /order, /cancel or /queryOrder, signed with the cp/sp password. */
	private MockHttpServletRequestBuilder cp(String path, String spid, String phone, String ts) throws Exception {
		String u = DesUtil.encode(phone, "12345678"), cpid = "9502".equals(spid) ? "ordcp" : "tencent";
		return post(path).param("cpid", cpid).param("spid", spid).param("userid", u).param("channel", "web")
				.param("timestamp", ts).param("signature", MD5.MD5Encode(cpid + spid + u + "12345678" + ts));
	}

	/** /channelOrder or /channelOrderVip (type 0 order, 1 cancel), signed with the channel password. */
	private MockHttpServletRequestBuilder ch(String path, String type, String spid, String phone) throws Exception {
		String u = DesUtil.encode(phone, "87654321"), ts = now();
		return post(path).param("channel", "ordch").param("type", type).param("orderid", "O1").param("cpid", "tencent")
				.param("spid", spid).param("userid", u).param("timestamp", ts)
				.param("signature", MD5.MD5Encode("O1" + type + "tencent" + spid + u + "87654321" + ts));
	}

	private String code(MockHttpServletRequestBuilder r) throws Exception {
		return call(r).getString("resultcode");
	}

	private String row(String sql, String phone) {
		return jdbc.queryForObject(sql, String.class, phone);
	}

	@Test
	public void orderWritesOrderActivityAndLog() throws Exception {
		assertEquals("0", code(cp("/order", "101", "13010000001", now()).param("ordertype", "1")));
		assertEquals("0|web", row("select STATUS || '|' || ORDERCHANNEL from ORDERINFO where USERID = ? and SPID = '101'", "13010000001"));
		assertEquals("11|2|北京", row("select ACTIVETYPE || '|' || VIPSTATUS || '|' || PROVINCE from ACTIVITY where USERID = ?", "13010000001"));
		assertEquals("0", row("select ERRORCODE from ORDER_LOG where USERID = ?", "13010000001"));
		assertEquals("9060", code(cp("/order", "101", "13010000001", now()).param("ordertype", "2")));
	}

	@Test
	public void cancelThenReorderInSameMonth() throws Exception {
		assertEquals("9063", code(cp("/cancel", "101", "13010000002", now()).param("canceltype", "1")));
		assertEquals("0", code(cp("/order", "101", "13010000002", now()).param("ordertype", "1")));
		assertEquals("0", code(cp("/cancel", "101", "13010000002", now()).param("canceltype", "1")));
		assertEquals("1|1", row("select STATUS || '|' || CANCELTYPE from ORDERINFO where USERID = ?", "13010000002"));
		assertEquals("1", row("select ORDERSTATUS from ACTIVITY where USERID = ?", "13010000002"));
		assertEquals("9064", code(cp("/cancel", "101", "13010000002", now()).param("canceltype", "2")));
		assertEquals("0", code(cp("/order", "101", "13010000002", now()).param("ordertype", "1")));
		assertEquals("0", row("select STATUS from ORDERINFO where USERID = ?", "13010000002"));
	}

	@Test
	public void queryOrder() throws Exception {
		code(cp("/order", "101", "13010000003", now()).param("ordertype", "1"));
		JSONObject r = call(cp("/queryOrder", "101", "13010000003", now()));
		assertEquals("[{\"cpid\":\"tencent\",\"orderstatus\":\"0\",\"spid\":\"101\"}]", r.getString("data"));
		assertEquals("9054", code(cp("/queryOrder", "101", "13010000003", now()).param("signature", "")));
	}

	@Test
	public void orderChecks() throws Exception {
		long ts = System.currentTimeMillis() / 1000;
		assertEquals("9053", code(cp("/order", "101", "13010000004", String.valueOf(ts - 600)).param("ordertype", "1")));
		assertEquals("9054", code(cp("/order", "101", "13010000004", now()).param("ordertype", "1").param("signature", "x")));
		assertEquals("0", code(cp("/order", "101", "13010000004", now()).param("ordertype", "1")));
		// cp/sp ordcp 9502 lists 101 as mutex
		assertEquals("9061", code(cp("/order", "9502", "13010000004", now()).param("ordertype", "1")));
	}

	@Test
	public void channelOrderAndCancel() throws Exception {
		assertEquals("0", code(ch("/channelOrder", "0", "84", "13010000005")));
		assertEquals("0", row("select STATUS from ORDERINFO where USERID = ? and SPID = '101'", "13010000005"));
		assertEquals("0", code(ch("/channelOrder", "1", "84", "13010000005")));
		assertEquals("1", row("select STATUS from ORDERINFO where USERID = ? and SPID = '101'", "13010000005"));
		assertEquals("9070", code(ch("/channelOrder", "0", "84", "13010000005").param("channel", "")));
		assertEquals("9071", code(ch("/channelOrder", "0", "84", "13010000005").param("channel", "nosuch")));
		assertEquals("9054", code(ch("/channelOrder", "1", "84", "13010000005").param("type", "0")));
	}

	@Test
	public void channelOrderVipAndQuery() throws Exception {
		JSONObject r = call(ch("/channelOrderVip", "0", "101", "13010000006").param("activetype", "11").param("usertype", "1")
				.param("userval", "10001"));
		assertEquals("0|0|0", r.getString("resultcode") + "|" + r.getString("orderstatus") + "|" + r.getString("vipstatus"));
		assertEquals("0", row("select VIPSTATUS from ACTIVITY where USERID = ?", "13010000006"));
		assertEquals("9084", code(ch("/channelOrderVip", "0", "101", "13010000007")));
		String u = DesUtil.encode("13010000006", "87654321"), ts = now();
		r = call(post("/queryChannelOrder").param("channel", "ordch").param("cpid", "tencent").param("spid", "84").param("userid", u)
				.param("timestamp", ts).param("signature", MD5.MD5Encode("tencent84" + u + "87654321" + ts)));
		assertEquals("[{\"cpid\":\"tencent\",\"orderstatus\":\"0\",\"spid\":\"84\"}]", r.getString("data"));
		assertEquals("9070", code(post("/queryChannelOrder").param("timestamp", now())));
	}
}

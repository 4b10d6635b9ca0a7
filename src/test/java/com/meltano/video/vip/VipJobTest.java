/*
 * Exercises the VIP activity endpoints against users 130200000NN and their matching activities
 * from data.sql, checking result codes and the rows written to ACTIVITY, VIP_GIVE, USER_MSG and
 * the log tables. Claims are GET requests whose user id is DES-encoded and MD5-signed with the
 * cp/sp password, while /asyncActivity receives a JSON callback and checks the caller's X-Real-IP
 * header. The Redis keys for the test users are deleted before each test so that claims can repeat
 * from one test to the next.
 */
package com.meltano.video.vip;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.JobTest;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;

/**
 * VIP grant jobs with the rows of data.sql: user 130200000NN claims activity 6NN (one per dispatch route).
 */
public class VipJobTest extends JobTest {

	private static final String PWD = "vip6pwd1";

	@Before
	public void clearLocks() {
		// Four ? match the last four digits, so the pattern covers every 1302000xxxx user,
		// including 13020002901 and 1302000180N.
		redis.delete(redis.keys("vip_*_1302000????"));
	}

	private JSONObject call(MockHttpServletRequestBuilder r) throws Exception {
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString());
	}

	/** /joinActivity or /queryActivity (no userval) for phone, signed with the cp/sp password pwd. */
	private JSONObject claim(String path, String type, String phone, String pwd, String ts) throws Exception {
		return claim(path, type, phone, pwd, ts, "4");
	}

	private JSONObject claim(String path, String type, String phone, String pwd, String ts, String usertype) throws Exception {
		// Only join requests carry the phone as userval; queries send an empty userval, which
		// still takes part in the signature.
		String u = DesUtil.encode(phone, pwd), val = path.contains("join") ? phone : "";
		return call(get(path).param("activetype", type).param("userid", u).param("userval", val).param("usertype", usertype)
				.param("type", "0").param("timestamp", ts).param("signature", MD5.MD5Encode(u + val + pwd + ts)));
	}

	private String join(String type, String phone) throws Exception {
		// Activity 607 is signed with its own password; every other activity uses PWD.
		return claim("/joinActivity", type, phone, "607".equals(type) ? "youk1167" : PWD, now()).getString("resultcode");
	}

	private String async(String ip, String requestid, String phone, String code) throws Exception {
		return call(post("/asyncActivity").header("X-Real-IP", ip).contentType(MediaType.APPLICATION_JSON)
				.content(String.format("{\"requestid\":\"%s\",\"resultcode\":\"%s\",\"userid\":\"%s\",\"activitytype\":\"613\","
						+ "\"type\":0,\"usertype\":\"4\",\"userval\":\"%3$s\"}", requestid, code, phone))).getString("resultcode");
	}

	private static String now() {
		// Unix seconds, matching what the signature and timestamp checks expect.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private String row(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	@Test
	public void joinActivityGivesPoolVip() throws Exception {
		// A successful claim on 601 sets VIPSTATUS to 0, records the phone in USER_MSG, logs error
		// code 0 and writes exactly one VIP_GIVE row.
		assertEquals("0", join("601", "13020000001"));
		assertEquals("0", row("select VIPSTATUS from ACTIVITY where USERID = '13020000001'"));
		assertEquals("13020000001", row("select MSG1 from USER_MSG where USERID = '13020000001'"));
		assertEquals("0", row("select ERRORCODE from JOIN_ACTIVITY_LOG where USERID = '13020000001'"));
		assertEquals("1", row("select count(1) from VIP_GIVE where USERID = '13020000001'"));
	}

	@Test
	public void everyDispatchRouteGivesThroughItsPartner() throws Exception {
		// Activities 602 to 612 with users 13020000002 to 13020000012, for example i = 5 gives
		// activity 605 and phone 13020000005; the type is the assertion message so a failure names
		// the activity.
		for (int i = 2; i <= 12; i++) {
			String type = String.valueOf(600 + i), phone = String.format("130200000%02d", i);
			assertEquals(type, "0", join(type, phone));
			assertEquals(type, "0", row("select VIPSTATUS from ACTIVITY where USERID = ?", phone));
		}
	}

	@Test
	public void asyncActivityFinishesPendingGrants() throws Exception {
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		// Activity 613 answers 990099 for both users, leaving the grant pending until the callback
		// below.
		assertEquals("990099", join("613", "13020000013"));
		assertEquals("990099", join("613", "13020000014"));
		String req = row("select REQUESTID from ACTIVITY where USERID = '13020000013'");
		// The stored request id is the current yyyyMM, then 01, the phone, _613 and _9613, so it
		// can be rebuilt for the second user by swapping the phone.
		assertEquals(month + "0113020000013_613_9613", req);
		assertEquals("10009", async("10.0.0.9", req, "13020000013", "0"));
		// An unknown request id gives 9085 even from the accepted address.
		assertEquals("9085", async("127.0.0.1", "R404", "13020000013", "0"));
		assertEquals("0", async("127.0.0.1", req, "13020000013", "0"));
		assertEquals("0", row("select VIPSTATUS from ACTIVITY where USERID = '13020000013'"));
		assertEquals("1", row("select count(1) from VIP_GIVE where USERID = '13020000013'"));
		assertEquals("1", row("select count(1) from USER_MSG where USERID = '13020000013'"));
		// A callback with resultcode 1 leaves the second user at VIPSTATUS 1 instead of 0.
		assertEquals("0", async("127.0.0.1", req.replace("13020000013", "13020000014"), "13020000014", "1"));
		assertEquals("1", row("select VIPSTATUS from ACTIVITY where USERID = '13020000014'"));
	}

	@Test
	public void queryActivityAnswersTheVipState() throws Exception {
		// The query returns the user's stored userval, usertype and VIP name, not the values sent,
		// which are empty and 4.
		JSONObject r = claim("/queryActivity", "601", "13020000030", PWD, now());
		assertEquals("0", r.getString("resultcode"));
		assertEquals("13020000030", r.getString("userid"));
		assertEquals("qq10001", r.getString("userval"));
		assertEquals("1", r.getString("usertype"));
		assertEquals("腾讯视频VIP", r.getString("vipname"));
		// This user is refused with 9083, the same code that unknown activities get in
		// requestChecksKeepTheirCodes.
		assertEquals("9083", claim("/queryActivity", "601", "13020000022", PWD, now()).getString("resultcode"));
	}

	@Test
	public void queryVipByChannelListsTheVipLog() throws Exception {
		String u = DesUtil.encode("13020000009", "vip6chpw"), ts = now();
		JSONObject r = call(get("/queryVipByChannel").param("activetype", "601").param("channel", "vip6ch").param("userid", u)
				.param("timestamp", ts).param("signature", MD5.MD5Encode(u + "601vip6chvip6chpw" + ts)));
		assertEquals("0", r.getString("resultcode"));
		// The first entry of data is a VIP log record, whose own resultcode is 0 for user
		// 13020000009.
		assertEquals("0", r.getJSONArray("data").getJSONObject(0).getString("resultcode"));
	}

	@Test
	public void requestChecksKeepTheirCodes() throws Exception {
		// An empty timestamp yields 9052; the seconds value 1000 is long past and yields 9053.
		assertEquals("9052", claim("/joinActivity", "601", "13020000001", PWD, "").getString("resultcode"));
		assertEquals("9053", claim("/joinActivity", "601", "13020000001", PWD, "1000").getString("resultcode"));
		// Both 699 and 619 are refused as activities with 9083.
		assertEquals("9083", join("699", "13020000001"));
		assertEquals("9083", join("619", "13020000001"));
		// With the wrong password, both the encoded user id and the signature are wrong, and the
		// request is refused with 9054.
		assertEquals("9054", claim("/joinActivity", "601", "13020000001", "wrongpwd", now()).getString("resultcode"));
		String ts = now();
		// An empty user id and userval, signed over password and timestamp alone, still fail with
		// 9054.
		assertEquals("9054", call(get("/joinActivity").param("activetype", "601").param("userid", "").param("userval", "").param("timestamp", ts)
				.param("signature", MD5.MD5Encode(PWD + ts))).getString("resultcode"));
	}

	@Test
	public void claimRulesKeepTheirCodes() throws Exception {
		// Each user from 13020000021 to 13020000026 is set up to break one claim rule and returns
		// the code matching it.
		assertEquals("9085", join("601", "13020000026"));
		assertEquals("9088", join("601", "13020000025"));
		assertEquals("9092", join("602", "13020000021"));
		assertEquals("9089", join("601", "13020000022"));
		assertEquals("9098", join("601", "13020000024"));
		// User 23 is accepted with 0 yet gets no VIP_GIVE row.
		assertEquals("0", join("601", "13020000023"));
		assertEquals("0", row("select count(1) from VIP_GIVE where USERID = '13020000023'"));
		assertEquals("0", join("601", "13020000027"));
		// Repeating a claim that already succeeded for user 27 gives 9087.
		assertEquals("9087", join("601", "13020000027"));
		assertEquals("0", join("601", "13020002901"));
	}

	@Test
	public void failedGrantsAreLoggedWithTheirCode() throws Exception {
		// a user type other than mobile on iQiyi month (18), iQiyi (604) and CCTV (603); a Youku product other than 1167
		String[][] cases = { { "18", "13020001801", "1", "9072" }, { "604", "13020001802", "1", "9072" },
				{ "603", "13020001803", "1", "9072" }, { "1804", "13020001804", "4", "9088" } };
		// Each row holds activity, phone, usertype and expected code; the code must appear both in
		// the reply and in the user's VIP_LOG row.
		for (String[] c : cases) {
			assertEquals(c[0], c[3], claim("/joinActivity", c[0], c[1], PWD, now(), c[2]).getString("resultcode"));
			assertEquals(c[0], c[3], row("select RESULTCODE from VIP_LOG where USERID = ?", c[1]));
		}
	}
}

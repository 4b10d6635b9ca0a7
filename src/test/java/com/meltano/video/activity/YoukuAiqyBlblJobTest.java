package com.meltano.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.JobTest;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;

/**
 * Youku VIP, iQiyi raffle and Bilibili red-packet jobs, with the rows of data.sql (users 1304000xxxx).
 */
public class YoukuAiqyBlblJobTest extends JobTest {

	private static final String DAY = new SimpleDateFormat("yyMMdd").format(new Date());

	/** the raffles' stock and daily counters */
	private static final List<String> COUNTERS = Arrays.asList("aiqy20", "aiqy201", "aiqy202", "aiqy203", DAY + "joinraffle1",
			DAY + "joinraffle2", DAY + "joinraffle3", "aiqyaug", "aiqyaug1", "aiqyaug2", "blbl15", "blbl151", "blbl152");

	@Autowired
	private CacheManager caches;

	@Before
	@After
	public void clearCounters() {
		redis.delete(COUNTERS);
	}

	/** Calls a job for phone, its userid DES-encrypted and signed with the cp/sp password pwd. */
	private JSONObject call(String path, String pwd, String phone, String... params) throws Exception {
		String u = DesUtil.encode(phone, pwd), ts = String.valueOf(System.currentTimeMillis() / 1000);
		MockHttpServletRequestBuilder r = get(path).param("userid", u).param("timestamp", ts)
				.param("signature", MD5.MD5Encode(u + pwd + ts));
		for (int i = 0; i < params.length; i += 2) {
			r.param(params[i], params[i + 1]);
		}
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString());
	}

	/** Deletes Redis keys; a %s in a key stands for the encrypted userid of phone under pwd. */
	private void clear(String phone, String pwd, String... keys) throws Exception {
		for (String k : keys) {
			redis.delete(String.format(k, DesUtil.encode(phone, pwd)));
		}
	}

	private long counter(String key) {
		String v = redis.opsForValue().get(key);
		return v == null ? 0 : Long.parseLong(v);
	}

	private String row(String sql) {
		return jdbc.queryForObject(sql, String.class);
	}

	@Test
	public void youku7HasEndedForBothEndpoints() throws Exception {
		clear("13040000001", "youk1167", "joinvip_17_%s");
		for (String path : new String[] { "/joinYouku7Vip", "/queryYouku7Vip" }) {
			JSONObject r = call(path, "youk1167", "13040000001", "activetype", "17");
			assertEquals("9083", r.getString("resultcode"));
			assertEquals("该活动已经结束", r.getString("errorinfo"));
		}
	}

	@Test
	public void youku20GivesVipOnceAndRecordsTheJoin() throws Exception {
		clear("13040000001", "youk1167", "joinvip_27_%s", "vip_youtu_1167_13040000001");
		assertEquals("0", call("/joinYouku20Vip", "youk1167", "13040000001", "activetype", "27").getString("resultcode"));
		assertEquals("1", row("select count(1) from ACTIVE_YOUKU20 where USERID = '13040000001' and ACTIVETYPE = '27'"));
		assertEquals("1", row("select count(1) from VIP_GIVE where USERID = '13040000001' and ACTIVETYPE = '27'"));
		assertEquals("1", row("select count(1) from USER_MSG where USERID = '13040000001' and ACTIVEID = '27'"));
		assertEquals("0", row("select RESULTCODE from VIP_LOG where USERID = '13040000001' and ACTIVITYTYPE = '27'"));
		// a repeat is stopped by the per-user Redis key, and without it by the join row
		assertEquals("8001", call("/joinYouku20Vip", "youk1167", "13040000001", "activetype", "27").getString("resultcode"));
		clear("13040000001", "youk1167", "joinvip_27_%s");
		assertEquals("6081", call("/joinYouku20Vip", "youk1167", "13040000001", "activetype", "27").getString("resultcode"));
		clear("13040000002", "youk1167", "joinvip_27_%s", "joinvip_28_%s");
		assertEquals("6082", call("/joinYouku20Vip", "youk1167", "13040000002", "activetype", "27").getString("resultcode"));
		assertEquals("9083", call("/joinYouku20Vip", "youk1167", "13040000002", "activetype", "28").getString("resultcode"));
	}

	/** Calls /youkuHX for the seeded order of 13040000011 (orderid null: left out). */
	private String hx(String orderid) throws Exception {
		String u = DesUtil.encode("13040000011", "youk1168"), ts = String.valueOf(System.currentTimeMillis() / 1000);
		redis.delete("hxvip_youtu_1168_" + u + "_" + orderid);
		MockHttpServletRequestBuilder r = get("/youkuHX").param("cpid", "youtu").param("spid", "1168").param("userid", u)
				.param("timestamp", ts).param("signature", MD5.MD5Encode(orderid + u + ts + "youk1168"));
		if (orderid != null) {
			r.param("orderid", orderid);
		}
		return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString()).getString("resultcode");
	}

	@Test
	public void youkuHXGivesVipForAWaitingOrderOnce() throws Exception {
		assertEquals("0", hx("YKHX0001"));
		assertEquals("0", row("select VIPSTATUS from YOUKU_HX where ORDERID = 'YKHX0001'"));
		assertEquals("0", row("select RESULTCODE from VIP_LOG where USERID = '13040000011' and ACTIVITYTYPE = 'youku1168'"));
		// the order is done
		assertEquals("3006", hx("YKHX0001"));
		assertEquals("9054", hx(null));
	}

	@Test
	public void aiqy20DrawsByBandsAndDailyCapsThenAnswersAndSaves() throws Exception {
		clear("13040000021", "aiqy1018", "joinraffle_40_%s");
		String prize = call("/joinAiqy20Raffle", "aiqy1018", "13040000021", "activetype", "40").getString("data");
		assertTrue(Arrays.asList("1", "2", "3", "4").contains(prize));
		assertEquals(prize, row("select PRIZEID from ACTIVE_AIQY20 where USERID = '13040000021'"));
		long won = "4".equals(prize) ? 0 : 1;
		assertEquals(won, counter("aiqy20"));
		assertEquals(won, counter("aiqy20" + prize));
		assertEquals(won, counter(DAY + "joinraffle" + prize));
		assertEquals("6081", call("/queryAiqy20Qual", "aiqy1018", "13040000021", "activetype", "40").getString("resultcode"));
		String[] user = { "activetype", "40", "cpid", "aiqy", "spid", "1018" };
		JSONObject q = call("/queryAiqy20Prize", "aiqy1018", "13040000021", user);
		assertEquals(won == 0 ? "6085" : row("select PRIZE from ACTIVE_AIQY20 where USERID = '13040000021'"),
				won == 0 ? q.getString("resultcode") : q.getString("data"));
		String[] save = { "activetype", "40", "cpid", "aiqy", "spid", "1018", "username", "张三", "address", "北京", "phone", "13040000021" };
		assertEquals("0", call("/saveAiqy20Prize", "aiqy1018", "13040000021", save).getString("resultcode"));
		assertEquals("北京", row("select ADDRESS from USER_PRIZE where USERID = '13040000021'"));
		assertEquals("6086", call("/saveAiqy20Prize", "aiqy1018", "13040000021", save).getString("resultcode"));
		// all three daily caps reached: any draw is recorded as a loss
		redis.opsForValue().set(DAY + "joinraffle1", "50");
		redis.opsForValue().set(DAY + "joinraffle2", "41");
		redis.opsForValue().set(DAY + "joinraffle3", "33");
		clear("13040000022", "aiqy1018", "joinraffle_40_%s", "joinraffle_41_%s");
		assertEquals("4", call("/joinAiqy20Raffle", "aiqy1018", "13040000022", "activetype", "40").getString("data"));
		assertEquals("未中奖", row("select PRIZE from ACTIVE_AIQY20 where USERID = '13040000022'"));
		assertEquals("6085", call("/queryAiqy20Prize", "aiqy1018", "13040000022", user).getString("resultcode"));
		assertEquals("9083", call("/joinAiqy20Raffle", "aiqy1018", "13040000022", "activetype", "41").getString("resultcode"));
	}

	@Test
	public void aiqy20AugustDrawsAGiftByStockAndLosesPastTheLimit() throws Exception {
		clear("13040000031", "aiqy1018", "joinAugustraffle_50_%s", "saveAugustraffle_50_%s");
		String[] user = { "activetype", "50", "cpid", "aiqy", "spid", "1018" };
		String gift = call("/joinAiqy20RaffleAugust", "aiqy1018", "13040000031", user).getString("data");
		assertTrue(Arrays.asList("1", "2").contains(gift));
		assertEquals(gift, row("select PRIZEID from ACTIVE_AIQY20_AUGUST where USERID = '13040000031'"));
		assertEquals(1, counter("aiqyaug"));
		assertEquals(1, counter("aiqyaug" + gift));
		assertEquals(row("select PRIZE from RAFFLE_GIFT where ID = " + gift),
				call("/queryAiqy20PrizeAugust", "aiqy1018", "13040000031", user).getString("data"));
		assertEquals("6081", call("/queryAiqy20QualAugust", "aiqy1018", "13040000031", user).getString("resultcode"));
		String[] save = { "activetype", "50", "cpid", "aiqy", "spid", "1018", "username", "李四", "address", "上海", "phone", "13040000031" };
		assertEquals("0", call("/saveAiqy20PrizeAugust", "aiqy1018", "13040000031", save).getString("resultcode"));
		assertEquals("上海", row("select ADDRESS from USER_PRIZE where USERID = '13040000031'"));
		// the limit of draws reached: a loss is recorded and answered as 6083
		redis.opsForValue().set("aiqyaug", "100");
		clear("13040000032", "aiqy1018", "joinAugustraffle_50_%s");
		assertEquals("6083", call("/joinAiqy20RaffleAugust", "aiqy1018", "13040000032", user).getString("resultcode"));
		assertEquals("5", row("select PRIZEID from ACTIVE_AIQY20_AUGUST where USERID = '13040000032'"));
		assertEquals("6085", call("/queryAiqy20PrizeAugust", "aiqy1018", "13040000032", user).getString("resultcode"));
	}

	@Test
	public void blbl15GivesARedPacketOnceUntilTheLimit() throws Exception {
		clear("13040000041", "blbl1015", "joinvip_60_%s");
		String amount = call("/joinBlbl15RedEle", "blbl1015", "13040000041", "activetype", "60").getString("errorinfo");
		assertTrue(Arrays.asList("5", "10").contains(amount));
		String id = row("select AMOUNTID from ACTIVE_BLBL15 where USERID = '13040000041' and AMOUNT = '" + amount + "'");
		assertEquals(1, counter("blbl15"));
		assertEquals(1, counter("blbl15" + id));
		JSONObject query = call("/queryBlbl15RedEle", "blbl1015", "13040000041", "activetype", "60");
		assertEquals("6081", query.getString("resultcode"));
		assertEquals(amount, query.getString("data"));
		assertEquals("8001", call("/joinBlbl15RedEle", "blbl1015", "13040000041", "activetype", "60").getString("resultcode"));
		redis.opsForValue().set("blbl15", "100");
		clear("13040000042", "blbl1015", "joinvip_60_%s");
		assertEquals("6083", call("/joinBlbl15RedEle", "blbl1015", "13040000042", "activetype", "60").getString("resultcode"));
	}

	@Test
	public void blbl15StopsDrawingWhenNoPacketCanBeWon() throws Exception {
		// one packet of each amount left under a limit of 1000000: both chances round to 0
		jdbc.update("update RAFFLE_CONFIG set LIMITCOUNT = 1000000 where ACTIVITYID = 'blbl15'");
		caches.getCache("ActiveBlbl15Dao").clear();
		redis.opsForValue().set("blbl151", "49");
		redis.opsForValue().set("blbl152", "49");
		try {
			clear("13040001701", "blbl1015", "joinvip_60_%s");
			// drawn on its own thread, so that a draw that never ends fails here after a minute
			FutureTask<JSONObject> draw = new FutureTask<>(() -> call("/joinBlbl15RedEle", "blbl1015", "13040001701", "activetype", "60"));
			Thread t = new Thread(draw);
			t.setDaemon(true);
			t.start();
			assertEquals("8000", draw.get(60, TimeUnit.SECONDS).getString("resultcode"));
			assertEquals("0", row("select count(1) from ACTIVE_BLBL15 where USERID = '13040001701'"));
		} finally {
			jdbc.update("update RAFFLE_CONFIG set LIMITCOUNT = 100 where ACTIVITYID = 'blbl15'");
			caches.getCache("ActiveBlbl15Dao").clear();
		}
	}
}

/*
 * Covers the WOTV gift flow: admin login, saving and querying a delivery address, recording
 * logistics with an SMS, and importing and exporting spreadsheets. User requests are POSTs signed
 * by signed(), and each test uses its own phone so that one test's saved address cannot affect
 * another's status. A user's status progresses from none to address saved (2) to logistics saved
 * (3), and each step refuses a repeat with errorinfo. The SMS is verified by reading the captured
 * console output.
 */
package com.meltano.video.wotv;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.JobTest;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * WOTV爱奇艺赠品：登录、收货地址、物流、导入导出
 */
public class WotvAiqyJobTest extends JobTest {

	/**
	 * DES key for the user id and the password in the MD5 signature.
	 */
	private static final String KEY = "wotv1234";

	/**
	 * A real HTTP client, used where the request has to pass through the embedded server instead
	 * of MockMvc.
	 */
	@Autowired
	private TestRestTemplate rest;

	@Rule
	public OutputCapture out = new OutputCapture();

	/** 带cp签名的用户参数 */
	private MockHttpServletRequestBuilder signed(String url, String phone) throws Exception {
		// The timestamp is in Unix seconds and the signature is MD5 of encoded user id, key and
		// timestamp.
		String uid = DesUtil.encode(phone, KEY);
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		return post(url).param("cpid", "wotv").param("spid", "9001").param("userid", uid).param("timestamp", ts)
				.param("signature", MD5.MD5Encode(uid + KEY + ts));
	}

	private MockHttpServletRequestBuilder address(String phone) throws Exception {
		return signed("/saveReceiveAd", phone).param("username", "张三").param("phone", "13900000000").param("address", "北京市西城区");
	}

	private ResultActions call(MockHttpServletRequestBuilder b, String code) throws Exception {
		return mvc.perform(b).andExpect(jsonPath("$.resultcode").value(code));
	}

	private ResultActions fail(MockHttpServletRequestBuilder b, String code, String info) throws Exception {
		// Checks errorinfo as well, since many refusals share resultcode 1.
		return call(b, code).andExpect(jsonPath("$.errorinfo").value(info));
	}

	/** 短信经替身网关发出，内容带快递单号 */
	private void smsSent(String courierid) {
		// (?s) lets .* cross line breaks in the whole output, while [^\n]* keeps the /sms marker
		// and the courier number on one printed line.
		assertTrue(out.toString().matches("(?s).*PartnerStandIn /sms [^\n]*快递单号：" + courierid + ".*"));
	}

	@Test
	public void loginStates() throws Exception {
		call(post("/login").param("username", "admin").param("password", "admin123"), "0");
		fail(post("/login").param("username", "admin").param("password", "x"), "1", "用户名或密码错误");
		// A correct password on a banned account still fails, with its own message.
		fail(post("/login").param("username", "banned").param("password", "banned123"), "1", "该账号已被禁止登陆，请联系管理员处理！");
		fail(post("/login").param("username", "admin"), "1", "用户名或密码为空");
	}

	@Test
	public void saveAndQueryAddress() throws Exception {
		// Before any save, the status reported for this user is 0.
		call(signed("/queryIsSaveReceiveAd", "13050000001"), "0").andExpect(jsonPath("$.data").value("{\"status\":\"0\"}"));
		call(address("13050000001"), "0");
		fail(address("13050000001"), "1", "该用户已登记过收货地址");
		// After saving, the status becomes 2 and the data echoes the saved address.
		call(signed("/queryIsSaveReceiveAd", "13050000001"), "0")
				.andExpect(jsonPath("$.data", containsString("\"status\":\"2\""))).andExpect(jsonPath("$.data", containsString("北京市西城区")));
		// The admin query uses GET, with no signature, filtering by user id and status.
		call(get("/queryReceiveAd").param("userid", "13050000001").param("status", "1"), "0")
				.andExpect(jsonPath("$.data", containsString("\"USERID\":\"13050000001\"")));
	}

	@Test
	public void saveLogisticsInfo() throws Exception {
		call(address("13050000002"), "0");
		// Logistics can only follow a saved address; this call moves the user to status 3 and
		// sends an SMS carrying the courier number.
		call(signed("/saveLogisticsInfo", "13050000002").param("logiscomp", "顺丰").param("courierid", "SF002"), "0");
		smsSent("SF002");
		fail(signed("/saveLogisticsInfo", "13050000002").param("logiscomp", "顺丰").param("courierid", "SF002"), "1", "用户已填写物流信息");
		call(signed("/queryIsSaveReceiveAd", "13050000002"), "0")
				.andExpect(jsonPath("$.data", containsString("\"status\":\"3\""))).andExpect(jsonPath("$.data", containsString("SF002")));
	}

	@Test
	public void importInfo() throws Exception {
		call(address("13050000003"), "0");
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// Column 1 holds the phone, column 6 the logistics company and column 7 the courier
		// number; the header row is skipped, 13050000003 has an address and 13050000098 does not.
		String[][] rows = { { "编号", "手机号", "", "", "", "", "物流公司", "快递单号" }, { "1", "13050000003", "", "", "", "", "圆通", "YT003" },
				{ "2", "13050000098", "", "", "", "", "圆通", "YT098" } };
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < 8; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		wb.write(bytes);
		// 经真实Tomcat发送：MockMvc的请求对象无法被日志切面序列化
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		String rsp = rest.postForObject("/importInfo", new HttpEntity<>(bytes.toByteArray(), headers), String.class);
		// data comes back as a JSON string, so it is parsed a second time to read the counts.
		JSONObject data = JSON.parseObject(JSON.parseObject(rsp).getString("data"));
		// One row fails (the user without an address) and one succeeds.
		assertEquals(1, data.getIntValue("failcount"));
		assertEquals(1, data.getIntValue("successcount"));
		call(get("/queryReceiveAd").param("userid", "13050000003").param("status", "0"), "0")
				.andExpect(jsonPath("$.data", containsString("YT003")));
		// Importing a row sends the same SMS as saving logistics directly.
		smsSent("YT003");
	}

	@Test
	public void exportInfo() throws Exception {
		call(address("13050000004"), "0");
		// The body is the raw .xls workbook, with a header row and then one row per matching user.
		byte[] xls = mvc.perform(get("/exportInfo").param("userid", "13050000004")).andReturn().getResponse().getContentAsByteArray();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals("手机号", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("13050000004", sheet.getRow(1).getCell(1).getStringCellValue());
		// 应答只有表格，其后不再写入结果对象
		assertFalse(new String(xls, "ISO-8859-1").contains("resultcode"));
	}

	@Test
	public void checkErrors() throws Exception {
		// Without an address parameter the save is refused before anything is stored.
		fail(signed("/saveReceiveAd", "13050000005").param("username", "李四").param("phone", "13900000000"), "1", "参数异常，存在空值");
		call(signed("/queryIsSaveReceiveAd", "13050000005").with(r -> {
			// Removing the timestamp gives 9052, and a signature of x gives 9054.
			r.removeParameter("timestamp");
			return r;
		}), "9052");
		fail(signed("/queryIsSaveReceiveAd", "13050000005").param("signature", "x"), "9054", "signature校验失败");
		// This user, who has no saved address, gets status 1.
		call(signed("/queryIsSaveReceiveAd", "13050000005"), "0").andExpect(jsonPath("$.data").value("{\"status\":\"1\"}"));
		// Saving logistics without an address is refused.
		fail(signed("/saveLogisticsInfo", "13050000005").param("logiscomp", "顺丰").param("courierid", "SF005"), "1", "用户未填写收获地址信息");
		call(get("/queryReceiveAd").with(r -> {
			r.setRemoteAddr("10.1.1.1");
			return r;
		}), "10009");
	}
}

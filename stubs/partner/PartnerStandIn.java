package partner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for every outside party the jobs call, which cannot be reached here: the VIP pool, the MQ receiver,
 * the SMS gateway, ECB (三户 query and balance), CAP (综合查询, 卡部信控), the renewal platform (包周期续订), VAC,
 * the video partners' VIP-grant APIs (Tencent, CCTV, iQiyi, LeTV, Mango, Youku, PPTV, Wasu, Funshion) and the
 * billing platform (集约平台, whose data field it decrypts with the aespwd of data.sql's IUP_INVOKEINFO rows).
 * One JDK HTTP server, one handler per API path; application.properties and the dictionary/invoke rows of
 * data.sql point at http://127.0.0.1:18090/...
 * Each handler reads the request as the project sends it (query string, form or JSON body) and answers in that
 * partner's reply format: a request without the phone number or order id the API needs gets the API's failure
 * reply; an order id granted before gets the repeat answer where the project handles one. The VIP pool answers
 * "pending" (resultcode -1, 提交成功，正在处理中) for VIP accounts delivered later: those whose vipid starts with
 * "async". The MQ receiver and the SMS gateway accept whatever they are sent. Granted order ids live in memory.
 * Start by hand: java -cp target/classes partner.PartnerStandIn [port, default 18090].
 */
public class PartnerStandIn {

	private static HttpServer server;
	/** order ids already granted, prefixed with the path */
	private static final Set<String> GRANTED = ConcurrentHashMap.newKeySet();
	/** aespwd of the billing platform's invoke rows in data.sql */
	private static final String BILLING_KEY = "jiyue12345678901";
	private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,{}\\[\\]\\s\"]+))");

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
	}

	/** Starts the stand-in once per JVM; a port already taken (a stand-in started by hand) is left to serve. */
	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			api(s, "/vippool", p -> blank(p, "orderid", "userval") ? json("resultcode", "10001", "errorinfo", "orderid或userval不能为空")
					: String.valueOf(p.get("vipid")).startsWith("async") ? json("resultcode", "-1", "errorinfo", "提交成功，正在处理中")
					: first("/vippool", p.get("orderid")) ? json("resultcode", "0", "errorinfo", "成功")
					: json("resultcode", "10002", "errorinfo", "orderid不能重复使用"));
			api(s, "/mq", p -> json("resultcode", "0", "errorinfo", "成功"));
			api(s, "/sms", p -> json("resultcode", "0", "errorinfo", "成功"));
			api(s, "/ecb", p -> blank(p, "userid") ? json("resultCode", "10001", "errorInfo", "userid不能为空")
					: json("resultCode", "0", "brand", "", "pacakge", ""));
			api(s, "/ecbBalance", p -> blank(p, "userid") ? json("resultCode", "10001", "errorInfo", "userid不能为空")
					: json("resultCode", "0", "balance", "2000"));
			api(s, "/cap/query", p -> blank(p, "userid") ? json("resultCode", "9999", "errorInfo", "userid不能为空")
					: json("resultCode", "0", "data", json("RSP_CODE", "0000", "BRAND_CODE", "4G00", "REMOVE_TAG", "0", "ACT_TAG", "0", "CUST_STATUS", "0")));
			api(s, "/cap/kbxk", p -> blank(p, "userid") ? json("resultCode", "9999", "errorInfo", "userid不能为空")
					: json("resultCode", "0", "data", json("valiVal", "1", "level", "1")));
			api(s, "/cycle/reorder", p -> blank(p, "userid", "orderid") ? json("resultcode", "9999", "errorinfo", "userid或orderid不能为空")
					: json("resultcode", "0", "errorinfo", "成功"));
			api(s, "/vac/order", p -> json("resultcode", blank(p, "userid", "productid") ? "9999" : "0"));
			api(s, "/jiyue/order", p -> {
				Map<String, String> d = billing(p);
				return blank(d, "usermob", "productid") ? json("resultCode", "9999", "errorInfo", "usermob或productid为空")
						: first("/jiyue", d.get("usermob") + "_" + d.get("productid")) ? json("resultCode", "0000", "errorInfo", "成功")
						: json("resultCode", "8888", "errorInfo", "用户已订购该产品，不可以重复订购");
			});
			api(s, "/jiyue/cancel", p -> {
				Map<String, String> d = billing(p);
				if (blank(d, "usermob", "productid")) {
					return json("resultcode", "9999", "errorInfo", "usermob或productid为空");
				}
				GRANTED.remove("/jiyue:" + d.get("usermob") + "_" + d.get("productid"));
				return json("resultcode", "0000", "errorInfo", "成功");
			});
			api(s, "/tencent", p -> blank(p, "order_id", "user_id") ? json("ret_code", -1, "ret_msg", "参数错误")
					: first("/tencent", p.get("order_id")) ? json("ret_code", 0, "ret_msg", "ok")
					: json("ret_code", -21001, "ret_msg", "订单已处理"));
			api(s, "/cctv", p -> blank(p, "seq", "mobile") ? json("rcode", "1001", "msg", "参数错误")
					: json("rcode", "0000", "msg", "成功"));
			api(s, "/aiqy", p -> blank(p, "serialNo", "mobile") ? json("code", "A00001", "msg", "参数错误")
					: first("/aiqy", p.get("serialNo")) ? json("code", "A00000", "msg", "成功")
					: json("code", "A00002", "msg", "订单已存在"));
			Function<Map<String, String>, String> leshi = p -> blank(p, "phone") ? json("code", "1001", "msg", "phone不能为空")
					: json("code", "0000", "msg", "成功");
			api(s, "/leshi/vip", leshi);
			api(s, "/leshi/vipv2", leshi);
			api(s, "/mangtv", p -> blank(p, "orderId", "user") ? json("code", "E001", "err", "参数错误")
					: first("/mangtv", p.get("orderId")) ? json("code", "S000", "err", "成功")
					: json("code", "S031", "err", "订单已存在"));
			api(s, "/youku", p -> json("youku_public_response", blank(p, "out_order_no", "mobile")
					? json("error", "0", "msg", "参数错误", "result", json("order_state", false))
					: json("error", "1", "msg", "成功", "result", json("order_state", true))));
			api(s, "/pptv", p -> blank(p, "outorderid", "phone") ? json("errorCode", "1", "message", "参数错误")
					: json("errorCode", "0", "message", "成功"));
			api(s, "/wasu", p -> blank(p, "order_no", "phone") ? json("code", "1", "msg", "参数错误")
					: json("code", "0", "msg", "成功"));
			api(s, "/funshion", p -> blank(p, "cp_order", "mobile") ? json("retcode", "400", "retmsg", "参数错误")
					: json("retcode", "200", "retmsg", "成功"));
			s.start();
			server = s;
		} catch (BindException e) {
			System.out.println("PartnerStandIn: port " + port + " in use, the running stand-in serves");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Registers one API path: its parameters (query, form or flat JSON body) in, its JSON reply out. */
	private static void api(HttpServer s, String path, Function<Map<String, String>, String> answer) {
		s.createContext(path, ex -> {
			Map<String, String> p = new HashMap<String, String>();
			String body = read(ex.getRequestBody());
			if (body.trim().startsWith("{")) {
				fields(body, p);
			} else {
				form(body, p);
			}
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] out = answer.apply(p).getBytes("UTF-8");
			System.out.println("PartnerStandIn " + path + " " + p + " -> " + new String(out, "UTF-8"));
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
	}

	/** The fields of a JSON object, nested ones flattened. */
	private static void fields(String json, Map<String, String> p) {
		Matcher m = JSON_FIELD.matcher(json);
		while (m.find()) {
			p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
	}

	/** The fields of the billing request's data (AES/ECB, Base64); none when it is missing or unreadable. */
	private static Map<String, String> billing(Map<String, String> p) {
		Map<String, String> d = new HashMap<String, String>();
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BILLING_KEY.getBytes("UTF-8"), "AES"));
			fields(new String(c.doFinal(Base64.getDecoder().decode(p.get("data"))), "UTF-8"), d);
		} catch (Exception e) {
			// answered as a request without usermob
		}
		return d;
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}

	/** True when any of the named parameters is missing or empty. */
	private static boolean blank(Map<String, String> p, String... names) {
		for (String n : names) {
			if (p.get(n) == null || p.get(n).trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** True the first time this order id is granted on this path, false on a repeat. */
	private static boolean first(String path, String orderid) {
		return GRANTED.add(path + ":" + orderid);
	}

	/** A JSON object of the pairs: numbers and booleans bare, text starting with '{' nested, other text quoted. */
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			boolean bare = !(v instanceof String) || ((String) v).startsWith("{");
			sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":").append(bare ? v : "\"" + v + "\"");
		}
		return sb.append('}').toString();
	}
}

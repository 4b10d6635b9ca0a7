// A small stand-in for the ECAOP client library, which no registry serves; written from its only caller (AsynOrderService).
package org.n3r.ecaop.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个ECAOP方法：以表单POST把method、appkey和参数发到平台地址，返回应答正文
 */
public class EcAopMethod {

	private String url;
	private String appkey;
	private String method;

	EcAopMethod(String url, String appkey, String method) {
		this.url = url;
		this.appkey = appkey;
		this.method = method;
	}

	public EcAopResult exec(Map<String, String> params) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("method", method);
		form.put("appkey", appkey);
		form.putAll(params);
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return new EcAopResult(buf.toString("UTF-8"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

// A small stand-in for the ECAOP client library, which no registry serves; written from its only caller (AsynOrderService).
package org.n3r.ecaop.client;

/**
 * ECAOP能力平台客户端：记下平台地址和appkey，按方法名创建调用
 */
public class EcAopClient {

	private String url;
	private String appkey;

	// secret不参与这个替身的请求
	public EcAopClient(String url, String appkey, String secret) {
		this.url = url;
		this.appkey = appkey;
	}

	// resultClass不使用：返回内容原样交回
	public EcAopMethod createEcAopMethod(String method, Class<?> resultClass) {
		return new EcAopMethod(url, appkey, method);
	}
}

// A small stand-in for the ECAOP client library, which no registry serves; written from its only caller (AsynOrderService).
package org.n3r.ecaop.client;

/**
 * ECAOP调用结果：平台应答正文
 */
public class EcAopResult {

	private String response;

	public EcAopResult(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}

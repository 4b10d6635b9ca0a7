/*
 * Checked exception, so callers must declare or catch it; VipLog.fail reads getCode to choose the
 * logged resultcode.
 */
package com.meltano.video.exception;

/**
 * 业务异常：code为返回给调用方的resultcode，message为errorinfo
 */
public class BussinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public BussinessException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

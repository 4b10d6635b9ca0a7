/*
 * Generic response envelope with a payload of type T; errorinfo and data stay null unless set, so
 * a fresh instance carries only the success code.
 */
package com.meltano.video.dto;

/**
 * 接口统一返回：resultcode默认为成功"0"
 */
public class DataOutPipe<T> {

	private String resultcode = "0";
	private String errorinfo;
	private T data;

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}

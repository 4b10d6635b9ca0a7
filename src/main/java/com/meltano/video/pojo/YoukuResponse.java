/*
 * Mirrors the reply's nesting: youku_public_response holds error, msg and a result whose
 * order_state is a boolean, with field names keeping underscores to match the reply keys.
 */
package com.meltano.video.pojo;

/**
 * 优酷接口返回，由fastjson按返回报文填充
 */
public class YoukuResponse {

	private Response youku_public_response;

	public Response getYouku_public_response() {
		return youku_public_response;
	}

	public void setYouku_public_response(Response youku_public_response) {
		this.youku_public_response = youku_public_response;
	}

	public static class Response {
		private String error;
		private String msg;
		private Result result;

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public Result getResult() {
			return result;
		}

		public void setResult(Result result) {
			this.result = result;
		}
	}

	public static class Result {
		/**
		 * Primitive boolean, so a reply without order_state reads as false, the same as an
		 * explicit false; a missing response or result instead leaves a null to check first.
		 */
		private boolean order_state;

		public boolean isOrder_state() {
			return order_state;
		}

		public void setOrder_state(boolean order_state) {
			this.order_state = order_state;
		}
	}
}

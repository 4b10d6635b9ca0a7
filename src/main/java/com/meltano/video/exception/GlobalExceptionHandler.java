/*
 * Turns exceptions thrown from controllers into DataOutPipe JSON bodies. Spring picks the most
 * specific matching handler, so a BussinessException reaches jsonErrorHandler and keeps its own
 * message and code. Any other exception gets code "8000" with a fixed busy message.
 */
package com.meltano.video.exception;

import com.meltano.video.dto.DataOutPipe;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 异常捕获
 */
@ControllerAdvice
public class GlobalExceptionHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(GlobalExceptionHandler.class);
	/**
	 * Non-business failures are logged with their stack trace to a logger named "ERROR", kept
	 * apart from the class logger used for business errors.
	 */
	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
	
	@SuppressWarnings("unchecked")
	@ExceptionHandler(Exception.class)
	@ResponseBody
	public DataOutPipe<?> defaultErrorHandler(HttpServletRequest req, Exception e) throws Exception {
		ErrorLOGGER.error("",e);
		DataOutPipe<?> r = new DataOutPipe();
		r.setErrorinfo("系统忙，请稍后再试");
		r.setResultcode("8000");
		return r;
	}
	@SuppressWarnings("unchecked")
	@ExceptionHandler(BussinessException.class)
	@ResponseBody
	public DataOutPipe<?> jsonErrorHandler(HttpServletRequest req, BussinessException e) throws Exception {
		LOGGER.error("",e);
		DataOutPipe<?> r = new DataOutPipe();
		r.setErrorinfo(e.getMessage());
		r.setResultcode(e.getCode());
		return r;
	}
}

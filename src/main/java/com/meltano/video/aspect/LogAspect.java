/*
 * Wraps each method annotated with Log and writes a JSON line to the logger named INFO. The line
 * comes from a HandleLog holding the server name and port, the client IP, the method name, the
 * request payload, the result code, the error text, the response and the elapsed milliseconds. For
 * a method named asynOrder, the captured request body replaces the method's own arguments.
 * Exceptions are recorded with a code and message, then rethrown unchanged.
 */
package com.meltano.video.aspect;

import com.alibaba.fastjson.JSON;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.HandleLog;
import com.meltano.video.util.IpAddrUtil;
import com.meltano.video.util.URLUtil;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * AOP切面打印入参日志
 */
@Aspect
@Component
public class LogAspect {
	
	private static Logger logger = LoggerFactory.getLogger("INFO");
	
	@Pointcut(value="@annotation(com.meltano.video.annotation.Log)")
	public void webLog(){
		
	}
	
	@Around("webLog()")
	public Object showLog(ProceedingJoinPoint point) throws Throwable {
		long startTime = System.currentTimeMillis();
		HandleLog handleLog = new HandleLog();
		Object[] args = point.getArgs();   //参数组
		// Needs a request bound to the current thread: outside one, getRequestAttributes returns
		// null and the next line throws before the target method runs.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		Signature signature = point.getSignature();
		String name = signature.getName();   //方法名称
		handleLog.setHostip(request.getServerName());
		handleLog.setHostport(String.valueOf(request.getServerPort()));
		handleLog.setAction(name);
		handleLog.setIp(IpAddrUtil.getIpAddr(request));
		// A failure while capturing the request is swallowed, so the log entry simply has no req
		// and the call still goes ahead; for asynOrder, whose argument is that body, it stops the call.
		try{
			if(name.equals("asynOrder")){
				handleLog.setReq(URLUtil.readInputStream(request.getInputStream()));
			}else{
				handleLog.setReq(JSON.toJSONString(args));
			}
		}catch(Exception e){
			if(name.equals("asynOrder")){
				throw e;
			}
		}
		Object result = null;
		try {
			// asynOrder receives the captured body rather than the caller's arguments, so it must
			// take exactly one parameter that accepts that value.
			if(name.equals("asynOrder")){
				result = point.proceed(new Object[]{handleLog.getReq()});
			}else{
				result = point.proceed();
			}
			handleLog.setResultcode("0");
			handleLog.setErrorinfo("");
			handleLog.setRsp(JSON.toJSONString(result));
		} catch (Exception e) {
			 DataOutPipe r = new DataOutPipe();
			// Only BussinessException keeps its own message and code; any other exception is
			// logged as code 8000 with the generic busy message.
			if(e instanceof BussinessException){
				r.setErrorinfo(e.getMessage());
				r.setResultcode(((BussinessException) e).getCode());
			}else{
				r.setErrorinfo("系统忙，请稍后再试");
				r.setResultcode("8000");
			}
			handleLog.setResultcode(r.getResultcode());
			handleLog.setErrorinfo(r.getErrorinfo());
			handleLog.setRsp(JSON.toJSONString(r));
			// Rethrown so callers still see the failure; the DataOutPipe built above feeds only
			// the log line.
			throw e;
		} finally {
			  // Runs on success and failure alike once proceed is reached. For example, a start of
			  // 1000 and an end of 1250 store times as "250".
			  handleLog.setTimes((System.currentTimeMillis() -startTime)+"");
			  logger.info(JSON.toJSONString(handleLog));
		}
		return result;
	}
}

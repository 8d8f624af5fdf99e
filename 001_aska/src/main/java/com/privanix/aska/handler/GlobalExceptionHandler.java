/*
 * Turns any exception that escapes a controller into a ResponseResult sent with HTTP 200, and logs
 * the URI and request parameters. Business exceptions keep their own code and message, with
 * fallbacks to the unknown-error values; any other exception becomes the unknown-error result.
 */
package com.privanix.aska.handler;

import com.alibaba.druid.support.json.JSONUtils;
import com.privanix.aska.domain.BizException;
import com.privanix.aska.domain.ResponseResult;
import com.privanix.aska.domain.enums.ResultEnum;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

	public static final Logger LOGGER = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(value = Exception.class)
	public ResponseResult handleBaseException(HttpServletRequest request, Exception e) {
		ResponseResult result = new ResponseResult();
		Map<String, String> map = new HashMap<>();
		// getParameter keeps only the first value of a repeated parameter, so ?a=1&a=2 is logged
		// as a=1.
		Enumeration<String> enu = request.getParameterNames();
		while (enu.hasMoreElements()) {
			String paraName = enu.nextElement();
			map.put(paraName, request.getParameter(paraName));
		}
		String params = JSONUtils.toJSONString(map);
		if (e instanceof BizException) {
			// 判断异常类型.当异常是运行时异常的时候有些是系统的异常、有些则是我们自己抛出的
			BizException appException = (BizException) e;
			// Code -1 is logged as an error with the stack trace; other business codes go to info
			// without one.
			if(appException.getCode() == -1 ){
				LOGGER.error("Request Url:{},Exception: code:{},message:{},params:{}",
						request.getRequestURI(), appException.getCode(), appException.getMsg(), params, appException);
			} else {
				LOGGER.info("Request Url:{},Business Exception: code:{},message:{},params:{}",
						request.getRequestURI(), appException.getCode(), appException.getMsg(), params);
			}
			// Code 0 is replaced by the unknown-error code, and a null or empty message by the
			// unknown-error message.
			if (0 == appException.getCode()) {
				result.setCode(ResultEnum.UNKNOWN_ERROR.getCode());
			} else {
				result.setCode(appException.getCode());
			}
			if (StringUtils.isEmpty(appException.getMsg())) {
				result.setMessage(ResultEnum.UNKNOWN_ERROR.getMessage());
			} else {
				result.setMessage(appException.getMsg());
			}
		} else {
			LOGGER.error("Request Url:{},params:{},Exception:{}", request.getRequestURI(),params, e);
			// Discards the exception details from the response; they appear only in the log.
			result = new ResponseResult(ResultEnum.UNKNOWN_ERROR);
		}
		return result;
	}

}

package com.privanix.aska.admin.Intercepter;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 请求拦截器: 放行所有请求
 */
@Component
public class RequestInterceptor implements HandlerInterceptor {
}

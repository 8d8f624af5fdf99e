/*
 * Configures Spring MVC and an outbound HTTP client around one fastjson converter bean. The
 * converter writes dates as yyyy-MM-dd HH:mm:ss and handles only UTF-8 JSON. It is added to MVC's
 * converter list and also placed first in the RestTemplate's list, ahead of a plain string
 * converter. Every incoming request path goes through the injected RequestInterceptor.
 */
package com.privanix.aska.admin.config;

import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter4;
import com.privanix.aska.admin.Intercepter.RequestInterceptor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebConfig extends WebMvcConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(WebConfig.class);

    @Resource
    private RequestInterceptor requestInterceptor;

    @Bean
    public FastJsonHttpMessageConverter4 jsonHttpMessageConverter() {
        FastJsonHttpMessageConverter4 converter = new FastJsonHttpMessageConverter4();
        FastJsonConfig jsonConfig = new FastJsonConfig();
        jsonConfig.setDateFormat("yyyy-MM-dd HH:mm:ss");
        converter.setFastJsonConfig(jsonConfig);

        List<MediaType> fastMediaTypes = new ArrayList<>();
        // Because the converter lists only this media type, it is chosen only for UTF-8 JSON
        // content, and other content types fall through to later converters.
        fastMediaTypes.add(MediaType.APPLICATION_JSON_UTF8);
        converter.setSupportedMediaTypes(fastMediaTypes);
        return converter;
    }

    @Bean
    public RestTemplate restTemplate() {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();

        //单位为ms
        httpRequestFactory.setConnectTimeout(1000);
        // The connection request timeout limits the wait to lease a pooled connection; it is
        // separate from the 1000 ms connect and 5000 ms read limits.
        httpRequestFactory.setConnectionRequestTimeout(5000);
        //单位为ms            
        httpRequestFactory.setReadTimeout(5000);
        
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
        // This class is a @Configuration, so calling the @Bean method here returns the same
        // singleton converter. Listing it first means JSON is tried before the string converter.
        messageConverters.add(jsonHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());

        RestTemplate restTemplate = new RestTemplate(httpRequestFactory);
        restTemplate.setMessageConverters(messageConverters);
        return restTemplate;
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        // This runs after configureMessageConverters, so the log shows the final list, including
        // the fastjson converter; the list itself is left unchanged.
        for (HttpMessageConverter converter : converters) {
            log.info("converter === {}", converter);
        }

        super.extendMessageConverters(converters);
    }


    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        log.info("------ configureMessageConverters");
        // Once this list is non-empty, Spring MVC skips its default converters, so the fastjson
        // converter is the only one registered here; the base method is empty.
        converters.add(jsonHttpMessageConverter());
        super.configureMessageConverters(converters);
    }

    @Override
	public void addInterceptors(InterceptorRegistry registry) {
    		registry.addInterceptor(requestInterceptor).addPathPatterns("/**");
	}
}

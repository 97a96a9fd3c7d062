/*
 * Registers XssFilter for every path under the name xssFilter and hands it the exclusion list read
 * from configuration; its order places it after the order-20 filter.
 */
package com.lorvotix.cloud.extension.xss.config;

import com.lorvotix.cloud.extension.xss.filter.XssFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 注册防XSS攻击过滤器，免过滤路径取自 xss.filter.excludes（逗号分隔的 ant 路径，不含空格）
 */
@Configuration
public class XssFilterConfig {

    @Value("${xss.filter.excludes:}")
    private String excludes;

    @Bean
    public FilterRegistrationBean<XssFilter> xssFilterRegistration() {
        FilterRegistrationBean<XssFilter> registration = new FilterRegistrationBean<>(new XssFilter());
        registration.setName("xssFilter");
        registration.addUrlPatterns("/*");
        // The filter receives the raw property string as the init parameter excludes, which is an
        // empty string when the property is unset.
        registration.addInitParameter("excludes", excludes);
        // 在请求解密过滤器（@Order(20)）之后执行，检查的是解密后的正文
        registration.setOrder(30);
        return registration;
    }
}

/*
 * Adds the current-user argument resolver to Spring MVC so that controller methods can receive the
 * logged-in user as a parameter.
 */
package com.lorvotix.cloud.extension.security.config;

import com.lorvotix.cloud.extension.security.support.resolver.CurrentUserMethodArgumentResolver;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @description: 添加请求数据的参数解析器
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

	/**
	 * 当前登录用户解析器
	 */
	@Resource
	private CurrentUserMethodArgumentResolver currentUserMethodArgumentResolver;

	/**
	 * 添加参数解析器
	 */
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
		// The resolver is appended to the list Spring MVC passes in, so the entries already in
		// that list are kept.
		resolvers.add(currentUserMethodArgumentResolver);
	}
}

/*
 * Assembles the HTTP security chain for a stateless, token-based API. The JWT filter runs before
 * Spring's username/password filter, a fixed set of console, docs and static paths are open, and
 * every other request is judged by the custom authorization manager. One handler object answers
 * both unauthenticated and access-denied failures. The class also supplies an
 * AuthenticationManager backed only by the custom provider, and a BCrypt password encoder.
 */
package com.lorvotix.cloud.extension.security.config;

import com.lorvotix.cloud.extension.security.CustomUserAuthenticationProvider;
import com.lorvotix.cloud.extension.security.CustomUserAuthorizationManager;
import com.lorvotix.cloud.extension.security.filter.JwtAuthenticationFilter;
import com.lorvotix.cloud.extension.security.support.handler.AuthExceptionHandler;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * @description: 资源权限配置
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {

	/**
	 * 自定义用户认证逻辑
	 */
	@Resource
	private CustomUserAuthenticationProvider customUserAuthenticationProvider;

	/**
	 * 自定义资源权限规则
	 */
	@Resource
	private CustomUserAuthorizationManager customUserAuthorizationManager;

	/**
	 * jwt拦截器
	 */
	@Resource
	private JwtAuthenticationFilter jwtAuthenticationFilter;

	/**
	 * 异常处理
	 */
	@Resource
	private AuthExceptionHandler authExceptionHandler;

	/**
	 * 配置SpringSecurity相关信息
	 * @param http HttpSecurity帮助我们创建SecurityFilterChain
	 */
	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
		// CSRF, HTTP Basic and form login are off because requests carry a token instead of a
		// session or login form. With STATELESS, Spring Security neither creates nor uses an
		// HttpSession to hold the security context.
		http
			.csrf(csrf -> csrf.disable())
			.httpBasic(httpBasic -> httpBasic.disable())
			.formLogin(formLogin -> formLogin.disable())
			.addFilterBefore(jwtAuthenticationFilter, UsernamePasswordAuthenticationFilter.class)
			// 异常处理
			.exceptionHandling(exception -> exception
				// 拒绝访问异常处理
				.accessDeniedHandler(authExceptionHandler)
				// 未认证异常处理
				.authenticationEntryPoint(authExceptionHandler))
			// 基于token，所以不需要session
			.sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS));

		// permitAll affects only this authorization step. The JWT filter runs earlier and rejects
		// requests that carry no token, so an open path is reachable without a token only if it is
		// also listed in jwt.filter.excludes.
		http
			.authorizeHttpRequests(authorize -> authorize
				.requestMatchers(new AntPathRequestMatcher("/druid/**"),
						new AntPathRequestMatcher("/v3/api-docs/**"),
						new AntPathRequestMatcher("/**/*.html"),
						new AntPathRequestMatcher("/**/*.css"),
						new AntPathRequestMatcher("/**/*.js"),
						new AntPathRequestMatcher("/error"),
						new AntPathRequestMatcher("/favicon.ico"))
					.permitAll()
				.anyRequest()
					.access(customUserAuthorizationManager)
			);

		// 允许frame的异源访问
		http.headers(headers -> headers.frameOptions(frameOptions -> frameOptions.disable()));

		return http.build();
	}

	/**
	 * 用于身份认证
	 */
	@Bean
	public AuthenticationManager authenticationManager() {
		// Every authenticate call goes to the custom provider alone; if that provider does not
		// support the authentication type, ProviderManager throws ProviderNotFoundException.
		return new ProviderManager(customUserAuthenticationProvider);
	}


	/**
	 * 注入BCrypt算法加密工具类
	 */
	@Bean
	public PasswordEncoder passwordEncoder(){
		// Stored passwords must be BCrypt hashes for matches to succeed.
		return new BCryptPasswordEncoder();
	}

}

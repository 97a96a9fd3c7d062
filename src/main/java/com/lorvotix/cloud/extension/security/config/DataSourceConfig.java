/*
 * Builds the Druid connection pool bean from the spring.datasource.druid properties. It also
 * registers a servlet filter that serves a rewritten copy of Druid's monitoring-page script in
 * place of the bundled one.
 */
package com.lorvotix.cloud.extension.security.config;

import com.alibaba.druid.spring.boot3.autoconfigure.DruidDataSourceBuilder;
import com.alibaba.druid.util.Utils;

import jakarta.servlet.Filter;

import java.io.IOException;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataSourceConfig {

    /**
     * 配置数据库连接池
     */
    @Bean
    @ConfigurationProperties(prefix = "spring.datasource.druid")
    public DataSource getDataSource() {
        // The builder returns an unconfigured pool, and Spring binds the spring.datasource.druid.*
        // properties onto the returned object because of the method's @ConfigurationProperties.
        return DruidDataSourceBuilder.create().build();
    }

    /**
     * 去除Druid广告
     */
    @Bean
    public FilterRegistrationBean removeDruidFilterRegistrationBean() throws IOException {
        // The script is read and rewritten once, when the bean is created, so every request gets
        // the same text.
        String text = Utils.readFromResource("support/http/resources/js/common.js");
        String newJs = text.replace("this.buildFooter();", "");
        FilterRegistrationBean<Filter> registration = new FilterRegistrationBean();
        registration.addUrlPatterns("/druid/js/common.js");
        // The filter answers the request itself and never calls the chain, so Druid's own handler
        // for common.js does not run; resetBuffer drops anything already buffered before the
        // script is written.
        registration.setFilter((servletRequest, servletResponse, filterChain) -> {
            servletResponse.resetBuffer();
            servletResponse.setContentType("application/x-javascript");
            servletResponse.getWriter().write(newJs);
        });
        return registration;
    }
}

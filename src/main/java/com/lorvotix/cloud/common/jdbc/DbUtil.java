package com.lorvotix.cloud.common.jdbc;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Static plain-JDBC access (positional ? parameters) over the application's data source. The static
 * methods work once init has run.
 */
@Component
public class DbUtil {

    @Resource
    private JdbcTemplate jdbcTemplate;

    static JdbcTemplate template;

    @PostConstruct
    public void init() {
        template = jdbcTemplate;
    }

    public static int execute(String sql, Object[] params) {
        return template.update(sql, params);
    }

    /** Each row mapped onto a new cls by column name (keyvalue -> setKeyvalue). */
    public static <T> List<T> find(String sql, Object[] params, Class<T> cls) {
        return template.query(sql, new BeanPropertyRowMapper<>(cls), params);
    }
}

/*
 * Gives static access to the current servlet request and writes a string as a response body.
 * getRequest reads the request that Spring's RequestContextHolder bound to the calling thread, so
 * it returns null on other threads. renderString sets status, content type and encoding before it
 * writes anything.
 */
package com.lorvotix.cloud.common.utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户端工具类
 */
public class ServletUtil {

    private static final Logger log = LoggerFactory.getLogger(ServletUtil.class);

    /**
     * The current request, or null outside a request (e.g. in a scheduled or async task).
     */
    public static HttpServletRequest getRequest() {
        // Reads the thread-bound attributes; this is null when no request is bound to the current
        // thread.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes servletRequestAttributes) {
            return servletRequestAttributes.getRequest();
        }
        return null;
    }

    /**
     * 将字符串渲染到客户端: status 200, application/json in UTF-8.
     */
    public static void renderString(HttpServletResponse response, String string) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("application/json");
            // The encoding must be set before getWriter is first called, or the writer keeps the
            // container's default charset.
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            response.getWriter().print(string);
            response.getWriter().flush();
        } catch (IOException e) {
            // An I/O failure is only logged; the caller is not told that nothing was written.
            log.error("renderString failed: {}", e.getMessage());
        }
    }
}

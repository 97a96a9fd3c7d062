/*
 * Rejects requests whose body or parameters fail the XSS/SQL checks of
 * XssHttpServletRequestWrapper, and lets all other requests through. Paths listed in the
 * "excludes" init parameter are read once in init and shared by every later request; a matching
 * path skips the checks completely. For other paths the request is wrapped, a POST body is read
 * and checked, and then the parameters are checked. The first failed check writes a PARAM_ERROR
 * JSON result and stops the chain; only a request that passes both checks continues, as the
 * wrapper.
 */
package com.lorvotix.cloud.extension.xss.filter;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.extension.xss.wrapper.XssHttpServletRequestWrapper;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 防XSS攻击过滤器
 */
public class XssFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(XssFilter.class);

    /**
     * 排除过滤的 uri 规则
     */
    private final List<String> excludes = new ArrayList<>();

    /**
     * Splits the init parameter on commas without trimming, so "a, b" stores " b" with its leading
     * space; an absent or empty parameter leaves the list empty, and then no path is excluded.
     */
    @Override
    public void init(FilterConfig filterConfig) {

        // 收集免过滤项
        String tempExcludes = filterConfig.getInitParameter("excludes");
        if (StringsUtil.isNotEmpty(tempExcludes)) {
            String[] url = tempExcludes.split(",");
            excludes.addAll(Arrays.asList(url));
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // Both casts assume an HTTP container; any other request or response type would throw
        // ClassCastException here.
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        // 获取请求路径
        String requestPath = httpServletRequest.getServletPath();

        // 如果能匹配 excludes 中的路径规则，跳过当前过滤直接放行
        if (StringsUtil.matches(requestPath, excludes)) {
            // Excluded paths continue with the original, unwrapped request, so no later checks
            // apply to them.
            chain.doFilter(request, response);
            return;
        }

        // 创建防XSS攻击的 request 对象
        XssHttpServletRequestWrapper xssRequest = new XssHttpServletRequestWrapper((HttpServletRequest) request);

        // 对 请求类型是 POST 的请求，过滤 body 参数
        if (RequestMethod.POST.toString().equalsIgnoreCase(httpServletRequest.getMethod())) {
            String param = getBodyString(xssRequest.getReader());
            if (StringUtils.isNotBlank(param) && xssRequest.checkXssAndSql(param)) {
                ServletUtil.renderString(httpServletResponse, JSONObject.toJSONString(ReqResult.failure(ResultCode.PARAM_ERROR, "请求中有违反安全规则元素存在，拒绝访问!")));
                return;
            }
        }

        // 如果校验失败，返回提示消息
        if (xssRequest.checkParameter()) {
            ServletUtil.renderString(httpServletResponse, JSONObject.toJSONString(ReqResult.failure(ResultCode.PARAM_ERROR, "请求中有违反安全规则元素存在，拒绝访问!")));
            return;
        }

        // 校验通过，放行
        chain.doFilter(xssRequest, response);
    }

    /**
     * 从流中获取 body 参数
     *
     * @param br 流
     * @return string
     */
    private String getBodyString(BufferedReader br) {
        String inputLine;
        StringBuilder str = new StringBuilder();
        try {
            // readLine drops line terminators, so the lines are joined with nothing between them:
            // a body of "a\nb" is checked as "ab".
            while ((inputLine = br.readLine()) != null) {
                str.append(inputLine);
            }
            br.close();
        } catch (IOException e) {
            // An IOException is printed and not rethrown, so the caller receives whatever text was
            // read before the failure.
            e.printStackTrace();
        }
        return str.toString();
    }

}

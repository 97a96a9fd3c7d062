/*
 * Servlet filter that rejects requests carrying XSS or SQL injection content before they reach the
 * rest of the chain. init fills the exclude list once. doFilter passes excluded servlet paths
 * through untouched. Other requests are wrapped in XssHttpServletRequestWrapper, the POST body is
 * checked, then the parameters, and the first hit is answered with a PARAM_ERROR JSON failure.
 * Requests that pass continue down the chain with the wrapper in place of the original.
 */
package com.lorvotix.cloud.extension.xss;

import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.extension.xss.wrapper.XssHttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 自定义Xss过滤器
 */
public class CustomXssFilter implements Filter {
	/**
     * 排除链接
     */
    public List<String> excludes = new ArrayList<>();

    @Override
    public void init(FilterConfig filterConfig) {
        // 获取不过滤列表
        String tempExcludes = filterConfig.getInitParameter("excludes");
        // Entries are split on commas and kept as they are, including any spaces around them; with
        // no init parameter the list stays empty.
        if (StringsUtil.isNotEmpty(tempExcludes)) {
            String[] url = tempExcludes.split(",");
            excludes.addAll(Arrays.asList(url));
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        if (StringsUtil.matches(httpServletRequest.getServletPath(), excludes)) {
            chain.doFilter(request, response);
            return;
        }
        // xss过滤处理
        XssHttpServletRequestWrapper xssRequest = new XssHttpServletRequestWrapper((HttpServletRequest) request);
        // The method name is compared ignoring case; only POST bodies are read and checked, and
        // other methods go straight to the parameter check.
        if (RequestMethod.POST.toString().equalsIgnoreCase(httpServletRequest.getMethod())) {
            // 获取请求体
            String param = getBodyString(xssRequest.getReader());
            // 校验请求体中是否有敏感注入信息
            if (StringsUtil.isNotBlank(param) && xssRequest.checkXssAndSql(param)) {
                // Writes the failure JSON and returns without calling the chain, so the request
                // goes no further.
                ServletUtil.renderString(httpServletResponse, JSONObject.fromObject(ReqResult.failure(ResultCode.PARAM_ERROR,"请求中有违反安全规则元素存在，拒绝访问!")).toString());
                return;
            }
        }

        // 校验请求参数是否有敏感注入信息
        if (xssRequest.checkParameter()) {
            ServletUtil.renderString(httpServletResponse, JSONObject.fromObject(ReqResult.failure(ResultCode.PARAM_ERROR,"请求中有违反安全规则元素存在，拒绝访问!")).toString());
            return;
        }
        chain.doFilter(xssRequest, response);
    }

    /**
     * 获取请求Body
     *
     * @return String
     */
    private String getBodyString(BufferedReader br) {
        StringBuilder str = new StringBuilder();
        try {

            String inputLine;
            // Lines are joined with no separator, so a body that spans several lines is checked as
            // one run-on string.
            while ((inputLine = br.readLine()) != null) {
                str.append(inputLine);
            }
            br.close();
        } catch (IOException e) {
            // On a read error the text read so far is returned; the reader is closed only when
            // reading finishes normally.
            System.out.println("IOException: " + e);
        }
        return str.toString();
    }

    @Override
    public void destroy() {

    }
}

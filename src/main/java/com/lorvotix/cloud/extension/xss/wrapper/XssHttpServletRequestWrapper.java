/*
 * Wraps a request so that a filter can scan it for script or SQL injection and still pass a
 * readable body on. The constructor decides once whether the container parses the body (multipart
 * or URL-encoded form) or the wrapper caches it. checkXssAndSql tests one string against the
 * script patterns and then the SQL patterns, and checkParameter runs it over every parameter name
 * and value. For other content types, stream and reader calls replay the cache.
 */
package com.lorvotix.cloud.extension.xss.wrapper;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.util.StreamUtils;

/**
 * 防XSS攻击的请求包装类：缓存正文以便过滤器检查后仍能交给后续处理，并提供脚本/SQL注入检查
 */
public class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {

    /**
     * 脚本注入规则
     */
    private static final Pattern[] XSS_PATTERNS = {
            Pattern.compile("<\\s*/?\\s*script", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<\\s*(iframe|object|embed|svg)\\b", Pattern.CASE_INSENSITIVE),
            Pattern.compile("(javascript|vbscript)\\s*:", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<[^>]*\\bon\\w+\\s*=", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\b(eval|expression)\\s*\\(", Pattern.CASE_INSENSITIVE)
    };

    /**
     * SQL注入规则
     */
    private static final Pattern[] SQL_PATTERNS = {
            Pattern.compile("['\"]\\s*(or|and)\\s+['\"]?\\w+['\"]?\\s*(=|<|>|like\\b)", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\bunion\\s+(all\\s+)?select\\b", Pattern.CASE_INSENSITIVE),
            Pattern.compile(";\\s*(drop|delete|truncate|alter|insert|update|create|exec|execute)\\b", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\b(drop|truncate|alter)\\s+table\\b", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\bselect\\b.+\\bfrom\\b\\s+\\w+", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\b(sleep|benchmark)\\s*\\(", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\b(exec|execute)\\s+(xp_|sp_)", Pattern.CASE_INSENSITIVE)
    };

    /**
     * 缓存的正文；multipart 与表单请求由容器解析参数，这里不读取
     */
    private final byte[] body;

    private final boolean multipart;

    public XssHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        String contentType = request.getContentType();
        // The multipart flag is also true for URL-encoded forms. The content type is lower-cased
        // and matched by prefix, so multipart/form-data; boundary=x counts, while a missing header
        // counts as neither.
        this.multipart = contentType != null && (contentType.toLowerCase().startsWith("multipart/")
                || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"));
        // Form bodies are left unread so the container can still parse them into parameters;
        // reading them here would leave getParameterMap without the form fields.
        this.body = multipart ? new byte[0] : StreamUtils.copyToByteArray(request.getInputStream());
    }

    /**
     * 检查内容中是否含有脚本或SQL注入
     *
     * @param value 内容
     * @return true 含有违规内容
     */
    public boolean checkXssAndSql(String value) {
        // Null and empty strings count as clean.
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (Pattern pattern : XSS_PATTERNS) {
            // find matches anywhere in the value and case is ignored, so <SCRIPT src=x> hits the
            // first script pattern and 1' or 'a'='a hits the first SQL pattern. The first hit
            // returns true without testing the remaining patterns.
            if (pattern.matcher(value).find()) {
                return true;
            }
        }
        for (Pattern pattern : SQL_PATTERNS) {
            if (pattern.matcher(value).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查请求参数（名称与值）中是否含有脚本或SQL注入
     *
     * @return true 含有违规内容
     */
    public boolean checkParameter() {
        Map<String, String[]> parameterMap = getParameterMap();
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            // Names are checked as well as values, and every value of a repeated parameter is
            // checked; the first hit stops the scan.
            if (checkXssAndSql(entry.getKey())) {
                return true;
            }
            for (String value : entry.getValue()) {
                if (checkXssAndSql(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        if (multipart) {
            // Container-parsed requests hand back the original stream untouched; every other call
            // gets a fresh stream positioned at the start of the cache.
            return super.getInputStream();
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return inputStream.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return inputStream.read();
            }
        };
    }

    /**
     * 其他请求重放缓存的正文；multipart 与表单请求给出空内容（其字段由 checkParameter 检查）
     */
    @Override
    public BufferedReader getReader() throws IOException {
        // Decodes the bytes as UTF-8 whatever charset the request declares.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
    }
}

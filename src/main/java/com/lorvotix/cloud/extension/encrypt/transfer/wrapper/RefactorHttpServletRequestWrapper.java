/*
 * Keeps a request body in memory so it can be read more than once or replaced. Each constructor
 * fixes the bytes once. getInputStream hands out a fresh stream over them on every call, and
 * getReader decodes that stream as UTF-8. The content-length methods report the held byte count.
 */
package com.lorvotix.cloud.extension.encrypt.transfer.wrapper;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * 可重复读取正文的请求包装类：正文读入内存，getInputStream/getReader 每次从头重放
 */
public class RefactorHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    /**
     * 读取并缓存原请求的正文
     */
    public RefactorHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // Drains the original stream here, which leaves the wrapped request's own stream spent;
        // every later read must go through this wrapper.
        this.body = StreamUtils.copyToByteArray(request.getInputStream());
    }

    /**
     * 以给定内容替换原请求的正文
     */
    public RefactorHttpServletRequestWrapper(HttpServletRequest request, ByteArrayOutputStream body) {
        super(request);
        this.body = body.toByteArray();
    }

    @Override
    public ServletInputStream getInputStream() {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // Reports finished once every cached byte has been read, so an empty body counts
                // as finished at once.
                return inputStream.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Only blocking reads are supported, which is why isReady always answers true.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return inputStream.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }

    @Override
    public int getContentLength() {
        // Lengths follow the held bytes rather than the original header, so a replacement body of
        // 12 bytes reports 12.
        return body.length;
    }

    @Override
    public long getContentLengthLong() {
        return body.length;
    }
}

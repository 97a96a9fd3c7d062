/*
 * Turns an encrypted, signed request body into the plain body the rest of the chain reads, but
 * only when the "encrypt" header reads true. The JSON envelope is parsed into RequestDataDto and
 * its hash is checked against the signature. The SM2-decrypted extra field then yields the SM4 key
 * and IV, and the SM4-CBC-decrypted data must carry a "body" string. That string backs a new
 * request wrapper passed down the chain; a failed check writes an error result and ends the
 * request there.
 */
package com.lorvotix.cloud.extension.encrypt.transfer.filter;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.CryptoUtil;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.extension.encrypt.transfer.dto.RequestDataDto;
import com.lorvotix.cloud.extension.encrypt.transfer.wrapper.RefactorHttpServletRequestWrapper;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 请求数据解密过滤器
 */
@Component
@Order(20)
public class RequestDataEncryptFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(RequestDataEncryptFilter.class);

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;

        String encryptFlag = httpServletRequest.getHeader("encrypt");
        // Boolean.valueOf is true only for "true" in any letter case, so a missing header or any
        // other value passes the request through untouched.
        if (Boolean.TRUE.equals(Boolean.valueOf(encryptFlag))) {
            RefactorHttpServletRequestWrapper refactorHttpServletRequestWrapper = new RefactorHttpServletRequestWrapper(httpServletRequest);

            //获取正文
            String requestBody = getRequestBody(refactorHttpServletRequestWrapper);
            RequestDataDto requestDataDto = JSONObject.parseObject(requestBody, RequestDataDto.class);

            //验证签名
            String verifySignature = requestDataDto == null ? null : CryptoUtil.hashValue(requestDataDto.data() + requestDataDto.extra() + requestDataDto.salt() + requestDataDto.timestamp());
            // The hash covers data, extra, salt and timestamp concatenated in that order, and a
            // null component enters as the text "null". An envelope that parses to null leaves
            // verifySignature null and is rejected here.
            if (verifySignature == null || !verifySignature.equals(requestDataDto.signature())) {
                ServletUtil.renderString(httpServletResponse, JSONObject.toJSONString(ReqResult.failure(ResultCode.PARAM_IS_INVALID, "参数有误，内容可能被篡改！")));
                // Returning without calling the chain ends the request with the error response
                // already written.
                return;
            }

            //解密extra，得到密钥和向量
            String decryptExtra = CryptoUtil.sm2Decrypt(requestDataDto.extra());
            // The decrypted extra is split at character 32, so a 64-character value gives a
            // 32-character key and a 32-character IV.
            String secretKey = decryptExtra.substring(0 ,32);
            String secretIv = decryptExtra.substring(32);

            //解密正文
            String decryptContent = CryptoUtil.sm4CbcDecrypt(requestDataDto.data(), secretKey, secretIv);

            //获取结果
            JSONObject jsonObject = JSONObject.parseObject(decryptContent);
            // Only the "body" member of the decrypted JSON is forwarded; any other members are
            // dropped.
            String decryptBody = jsonObject == null ? null : jsonObject.getString("body");
            if (decryptBody == null) {
                ServletUtil.renderString(httpServletResponse, JSONObject.toJSONString(ReqResult.failure(ResultCode.PARAM_IS_INVALID, "参数有误，缺少正文！")));
                return;
            }

            //写入解密后的正文
            InputStream inputStream = new ByteArrayInputStream(decryptBody.getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            IOUtils.copy(inputStream, outputStream);

            //替换原有的body
            refactorHttpServletRequestWrapper = new RefactorHttpServletRequestWrapper(httpServletRequest, outputStream);
            // The first wrapper only served to read the envelope; this one, built from the
            // original request and the decrypted bytes, is what downstream filters and handlers
            // receive.
            filterChain.doFilter(refactorHttpServletRequestWrapper, httpServletResponse);

        } else {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        }
    }

    private String getRequestBody(HttpServletRequest servletRequest) {
        try {
            BufferedReader reader = servletRequest.getReader();

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are appended without their line breaks, and a read failure is logged and
            // yields an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            log.error("请求体读取失败:{}", e.getMessage());
            return "";
        }
    }
}

package com.lorvotix.cloud.common.utils;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.model.Claims;

import jakarta.annotation.PostConstruct;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * JWT工具类: HS256 tokens (JDK HMAC-SHA256, fastjson2 payload). The payload holds the Claims
 * fields (jti, iat, exp in epoch seconds, userId, userName, userRoles, extras) and "typ"
 * "access" or "refresh", so neither kind passes as the other. Secret and lifetimes (seconds)
 * come from jwt.secret, jwt.access-expire, jwt.refresh-expire.
 */
@Component
public class JwtUtil {

    private static final String HEADER = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private static final String ACCESS = "access";

    private static final String REFRESH = "refresh";

    @Value("${jwt.secret:cloud-jwt-secret-change-me}")
    private String secretValue;

    @Value("${jwt.access-expire:7200}")
    private long accessExpireValue;

    @Value("${jwt.refresh-expire:604800}")
    private long refreshExpireValue;

    static String secret = "cloud-jwt-secret-change-me";

    static long accessExpire = 7200;

    static long refreshExpire = 604800;

    @PostConstruct
    public void init() {
        // Copies the settings into the static fields the static helpers read.
        secret = secretValue;
        accessExpire = accessExpireValue;
        refreshExpire = refreshExpireValue;
    }

    /**
     * Signs an access token and writes its jti, iat and exp into the given claims.
     */
    public static String createAccessToken(Claims claims) {
        return createToken(claims, ACCESS, accessExpire);
    }

    /**
     * Signs a refresh token and writes its jti, iat and exp into the given claims.
     */
    public static String createRefreshToken(Claims claims) {
        return createToken(claims, REFRESH, refreshExpire);
    }

    /**
     * Verifies an access token: INVALID_ACCESS_TOKEN when malformed, badly signed or expired,
     * BAD_ACCESS_TOKEN for a refresh token.
     */
    public static Claims verifyToken(String token) {
        return verifyToken(token, false);
    }

    /**
     * Verifies a refresh token (refresh true: INVALID_REFRESH_TOKEN / BAD_REFRESH_TOKEN) or an
     * access token (refresh false).
     */
    public static Claims verifyToken(String token, boolean refresh) {
        ResultCode invalid = refresh ? ResultCode.INVALID_REFRESH_TOKEN : ResultCode.INVALID_ACCESS_TOKEN;
        ResultCode bad = refresh ? ResultCode.BAD_REFRESH_TOKEN : ResultCode.BAD_ACCESS_TOKEN;
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        if (parts.length != 3 || !HEADER.equals(parts[0])
                || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) {
            throw new ServiceException(invalid, invalid.getMessage());
        }
        JSONObject payload;
        try {
            payload = JSONObject.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ServiceException(invalid, invalid.getMessage());
        }
        if (payload == null) {
            throw new ServiceException(invalid, invalid.getMessage());
        }
        if (!(refresh ? REFRESH : ACCESS).equals(payload.getString("typ"))) {
            throw new ServiceException(bad, bad.getMessage());
        }
        Long exp = payload.getLong("exp");
        if (exp == null || exp <= Instant.now().getEpochSecond()) {
            throw new ServiceException(invalid, (refresh ? "refresh token" : "访问令牌") + "已过期");
        }
        Claims claims = new Claims();
        claims.setJti(payload.getLong("jti"));
        claims.setIat(payload.getLong("iat"));
        claims.setExp(exp);
        claims.setUserId(payload.getLong("userId"));
        claims.setUserName(payload.getString("userName"));
        claims.setUserRoles(payload.getList("userRoles", String.class));
        claims.setExtras(payload.getString("extras"));
        return claims;
    }

    private static String createToken(Claims claims, String type, long expireSeconds) {
        long now = Instant.now().getEpochSecond();
        claims.setJti(IdWorker.getInstance().nextId());
        claims.setIat(now);
        claims.setExp(now + expireSeconds);
        JSONObject payload = new JSONObject();
        payload.put("typ", type);
        payload.put("jti", claims.getJti());
        payload.put("iat", claims.getIat());
        payload.put("exp", claims.getExp());
        payload.put("userId", claims.getUserId());
        payload.put("userName", claims.getUserName());
        payload.put("userRoles", claims.getUserRoles());
        payload.put("extras", claims.getExtras());
        String body = HEADER + "." + base64Url(payload.toJSONString().getBytes(StandardCharsets.UTF_8));
        return body + "." + sign(body);
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return base64Url(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("JWT signing failed", e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}

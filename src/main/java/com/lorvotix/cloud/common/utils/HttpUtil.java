/*
 * Performs plain HTTP GET requests through one shared JDK HttpClient and returns the body as text.
 * sendGet builds the URL, sends it with a per-request timeout, and asks charsetOf for the decoding
 * charset taken from the Content-Type header. Errors are logged and turned into an empty string,
 * so a failure and an empty body look the same to the caller.
 */
package com.lorvotix.cloud.common.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用http发送方法
 */
public class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * The client is built once and reused by every call; NORMAL redirects are followed except from
     * HTTPS to HTTP.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(3))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * GET url?query with short timeouts (3 s connect, 5 s answer). The body is decoded with the
     * charset the server names (UTF-8 if none); any failure gives "".
     */
    public static String sendGet(String url, String query) {
        // The query is appended as given, without encoding; a null or empty query leaves the URL
        // unchanged.
        String fullUrl = StringsUtil.isEmpty(query) ? url : url + "?" + query;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(fullUrl))
                    .timeout(Duration.ofSeconds(5))
                    .header("Accept", "*/*")
                    .GET()
                    .build();
            // A non-2xx status is not treated as an error here; its body is decoded and returned
            // like any other.
            HttpResponse<byte[]> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
            Charset charset = response.headers().firstValue("Content-Type")
                    .map(HttpUtil::charsetOf).orElse(StandardCharsets.UTF_8);
            return new String(response.body(), charset);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees the interruption.
            Thread.currentThread().interrupt();
            log.error("sendGet interrupted, url={}", fullUrl);
        } catch (Exception e) {
            log.error("sendGet failed, url={}: {}", fullUrl, e.getMessage());
        }
        return "";
    }

    private static Charset charsetOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("charset=")) {
                try {
                    // The 8 characters of "charset=" are dropped and quotes removed, e.g.
                    // "text/html; charset=\"ISO-8859-1\"" gives ISO-8859-1. An unknown or
                    // malformed name falls back to UTF-8.
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (Exception e) {
                    return StandardCharsets.UTF_8;
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}

/*
 * Stand-in for the Aliyun SMS service (dysmsapi SendSms API) that common.utils.SmsUtil calls.
 * It answers SendSms as the real service does ({"Code":"OK",...}) and records every message,
 * so that a tester can read the code that was sent.
 *
 * Start:  java stubs/sms/SmsStub.java [port]          (default port 19086, on 127.0.0.1)
 * The app points at it with sms.aliyun.endpoint=127.0.0.1:19086 and sms.aliyun.protocol=http.
 * Read:   GET http://127.0.0.1:19086/messages[?phone=13800000000]
 *         -> [{"time":..,"phone":..,"signName":..,"templateCode":..,"templateParam":..,"code":..}, ...]
 *         (oldest first; "code" is the "code" value of TemplateParam)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsStub {

    private static final List<Map<String, String>> MESSAGES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19086;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/messages", SmsStub::messages);
        server.createContext("/", SmsStub::sendSms);
        server.start();
        System.out.println("SMS stand-in listening on 127.0.0.1:" + port);
    }

    private static void sendSms(HttpExchange ex) throws IOException {
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String requestId = UUID.randomUUID().toString().toUpperCase();
        String phone = params.getOrDefault("PhoneNumbers", "");
        // Only Action and PhoneNumbers are checked here; AccessKeyId and Signature are neither
        // required nor verified. The Aliyun service, by contrast, rejects a request whose
        // signature does not match.
        if (!"SendSms".equals(params.get("Action")) || phone.isEmpty()) {
            reply(ex, 400, "{\"Code\":\"isv.INVALID_PARAMETERS\",\"Message\":\"Action SendSms with PhoneNumbers expected\",\"RequestId\":\""
                    + requestId + "\"}");
            return;
        }
        Map<String, String> msg = new HashMap<>();
        msg.put("time", LocalDateTime.now().toString());
        msg.put("phone", phone);
        msg.put("signName", params.getOrDefault("SignName", ""));
        msg.put("templateCode", params.getOrDefault("TemplateCode", ""));
        String templateParam = params.getOrDefault("TemplateParam", "");
        msg.put("templateParam", templateParam);
        Matcher m = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"").matcher(templateParam);
        msg.put("code", m.find() ? m.group(1) : "");
        synchronized (MESSAGES) {
            MESSAGES.add(msg);
        }
        System.out.println("SendSms " + msg);
        // This stub answers OK for any sign name and template. The Aliyun service instead refuses
        // a sign name or template that is not approved for the account.
        reply(ex, 200, "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + System.currentTimeMillis()
                + "\",\"RequestId\":\"" + requestId + "\"}");
    }

    private static void messages(HttpExchange ex) throws IOException {
        String phone = parse(ex.getRequestURI().getRawQuery()).get("phone");
        StringBuilder json = new StringBuilder("[");
        synchronized (MESSAGES) {
            for (Map<String, String> msg : MESSAGES) {
                if (phone != null && !phone.equals(msg.get("phone"))) {
                    continue;
                }
                json.append(json.length() > 1 ? "," : "").append('{');
                int i = 0;
                for (String key : new String[]{"time", "phone", "signName", "templateCode", "templateParam", "code"}) {
                    json.append(i++ > 0 ? "," : "").append('"').append(key).append("\":\"")
                            .append(msg.get(key).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                json.append('}');
            }
        }
        reply(ex, 200, json.append(']').toString());
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

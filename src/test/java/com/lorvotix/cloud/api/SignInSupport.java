package com.lorvotix.cloud.api;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Value;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Client-side helpers of the sign-in tests: the SMS and SMTP stand-ins of stubs/ (started here when
 * nothing listens on their ports), SM2 passwords, codes read back from the stand-ins, and spacing
 * for the routes limited to 1 request/s per IP.
 */
public abstract class SignInSupport extends ApiTestBase {

    protected static final String GUID = "4O45g62Olp0v52P23t";
    static final int SMS_PORT = 19086, SMTP_PORT = 2525, INBOX_PORT = 19087;
    private static long lastLimited;

    @Value("${security.sm2.public-key}")
    String sm2PublicKey;

    @BeforeAll
    static void startStandIns() throws Exception {
        startStub("stubs/sms/SmsStub.java", SMS_PORT, String.valueOf(SMS_PORT));
        startStub("stubs/smtp/SmtpStub.java", INBOX_PORT, String.valueOf(SMTP_PORT), String.valueOf(INBOX_PORT));
    }

    private static void startStub(String file, int port, String... args) throws Exception {
        if (listening(port)) {
            return;
        }
        String[] cmd = new String[args.length + 2];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = file;
        System.arraycopy(args, 0, cmd, 2, args.length);
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect
                .appendTo(new File(System.getProperty("java.io.tmpdir"), new File(file).getName() + ".log"))).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(200);
        }
        assertTrue(listening(port), file + " did not start");
    }

    /** True when the stand-in's GET /messages answers a JSON list on the port. */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(2000);
            socket.getOutputStream().write("GET /messages HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return reply.startsWith("HTTP/1.1 200") && reply.contains("\r\n\r\n[");
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits so that a route limited to 1 request/s per IP lets the next call through. */
    protected static void limited() throws InterruptedException {
        long wait = lastLimited + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        lastLimited = System.currentTimeMillis();
    }

    protected JSONObject limitedGet(String url, String token) throws InterruptedException {
        limited();
        JSONObject res = get(url, token);
        return throttled(res) ? limitedGet(url, token) : res;
    }

    protected JSONObject limitedPost(String url, Object body, String token) throws InterruptedException {
        limited();
        JSONObject res = post(url, body, token);
        return throttled(res) ? limitedPost(url, body, token) : res;
    }

    /** A reply of the limiter (another call, e.g. adminToken()'s login, took the second). */
    private static boolean throttled(JSONObject res) {
        return res.getIntValue("code") == 50000 && "系统繁忙,请稍后再试".equals(res.getString("message"));
    }

    protected JSONObject signIn(String username, String password) throws InterruptedException {
        return limitedPost("/api/security/login", Map.of("username", username, "password", password), null);
    }

    /** SM2 cipher (C1C3C2, hex) of the text with the configured public key, as a client sends it. */
    protected String sm2(String plain) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECPublicKeyParameters key = new ECPublicKeyParameters(curve.getCurve().decodePoint(Hex.decode(sm2PublicKey)), domain);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(key));
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        try {
            return Hex.toHexString(engine.processBlock(data, 0, data.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String randomMobile() {
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    /** The last message the SMS stand-in received for the number. */
    protected JSONObject lastSms(String mobile) {
        JSONArray list = JSON.parseArray(rest.getForObject("http://127.0.0.1:" + SMS_PORT + "/messages?phone=" + mobile, String.class));
        return list.isEmpty() ? new JSONObject() : list.getJSONObject(list.size() - 1);
    }

    /** The code of the last mail the SMTP stand-in received for the address. */
    protected String lastMailCode(String email) {
        JSONArray list = JSON.parseArray(rest.getForObject("http://127.0.0.1:" + INBOX_PORT + "/messages?to=" + email, String.class));
        return list.isEmpty() ? "" : list.getJSONObject(list.size() - 1).getString("code");
    }

    /** Registers a new account of the mobile number through the SMS code; answers the register reply. */
    protected JSONObject register(String mobile, String password) throws InterruptedException {
        assertTrue(limitedGet("/api/captcha/mobile/register?mobile=" + mobile, null).getBoolean("success"));
        return limitedPost("/api/security/register", Map.of("registerType", "Mobile", "username", "用户" + mobile,
                "mobile", mobile, "smsCode", lastSms(mobile).getString("code"),
                "password", sm2(password), "password2", sm2(password)), null);
    }

    /** A new account signed in: its access and refresh tokens. */
    protected JSONObject newUser(String mobile, String password) throws InterruptedException {
        assertTrue(register(mobile, password).getBoolean("success"));
        JSONObject res = signIn(mobile, password);
        assertTrue(res.getBoolean("success"), res::toString);
        return res.getJSONObject("result");
    }
}

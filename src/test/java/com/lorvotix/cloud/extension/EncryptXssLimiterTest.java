/*
 * Drives three request-level guards through real HTTP calls: encrypted request bodies, the XSS and
 * SQL input filter, and the per-IP rate limiter on the sign-in routes. encrypt builds a payload
 * the way a client would, with Bouncy Castle's SM4, SM2 and SM3, deriving the public key from the
 * server's configured SM2 private key. postEncrypted then sends that payload with the encrypt
 * header set. The login and refresh tests sleep through waitPastLimiter around their limited calls
 * so they don't use up each other's permits.
 */
package com.lorvotix.cloud.extension;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Requests with header encrypt:true (RequestDataEncryptFilter), XssFilter, @RequestLimiter.
 * The sign-in routes share one limiter key per IP (1 a second), so the tests wait past it around their calls.
 */
class EncryptXssLimiterTest extends ApiTestBase {

    /**
     * The server's SM2 private key in hex, from which encrypt derives the public key.
     */
    @Value("${security.sm2.private-key}")
    String sm2PrivateKey;

    private static void waitPastLimiter() throws InterruptedException {
        // Just over one second, so a fresh permit is available at one call a second.
        Thread.sleep(1100);
    }

    /** What a client sends: SM4-CBC body under a fresh key/iv, the key/iv SM2-wrapped, an SM3 signature. */
    private Map<String, String> encrypt(String plainBody) throws Exception {
        SecureRandom random = new SecureRandom();
        // A 128-bit key and IV, the sizes SM4 uses.
        byte[] key = new byte[16], iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        sm4.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        // The plain body is wrapped in a JSON object under a body field before encryption.
        byte[] in = JSON.toJSONString(Map.of("body", plainBody)).getBytes(StandardCharsets.UTF_8);
        // getOutputSize allows for PKCS7 padding, which adds 1 to 16 bytes; for example, 40 input
        // bytes give 48.
        byte[] out = new byte[sm4.getOutputSize(in.length)];
        int len = sm4.processBytes(in, 0, in.length, out, 0);
        // processBytes may hold back the last block. doFinal emits it padded, so len ends as the
        // true ciphertext length.
        len += sm4.doFinal(out, len);
        String data = Hex.toHexString(out, 0, len);

        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        // The public key is G multiplied by the private scalar, normalized to affine coordinates.
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(curve.getG().multiply(new BigInteger(sm2PrivateKey, 16)).normalize(), domain);
        // The SM2 ciphertext is laid out in C1C3C2 order.
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(publicKey, random));
        // The key and IV are sent as their hex strings joined, 64 characters encrypted as UTF-8
        // text rather than raw bytes.
        byte[] keyIv = (Hex.toHexString(key) + Hex.toHexString(iv)).getBytes(StandardCharsets.UTF_8);
        String extra = Hex.toHexString(sm2.processBlock(keyIv, 0, keyIv.length));

        // The salt is the IV in hex, so the IV also travels outside extra.
        String salt = Hex.toHexString(iv);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is SM3 over data, extra, salt and timestamp joined in that order. Changing
        // any field or the order changes the hash.
        byte[] signed = (data + extra + salt + timestamp).getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(signed, 0, signed.length);
        // SM3 digests are 32 bytes.
        byte[] hash = new byte[32];
        sm3.doFinal(hash, 0);
        return Map.of("data", data, "extra", extra, "salt", salt, "timestamp", timestamp, "signature", Hex.toHexString(hash));
    }

    private JSONObject postEncrypted(String url, Map<String, String> body) {
        HttpHeaders headers = headers(null);
        // The encrypt header tells the server to treat the body as an encrypted payload.
        headers.set("encrypt", "true");
        return JSON.parseObject(rest.postForObject(url, new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    @Test
    void encryptedRequestReachesRouteWithPlainBody() throws Exception {
        // Login shares the one-a-second limiter key, so the test waits before and after the call.
        waitPastLimiter();
        JSONObject res = postEncrypted("/api/security/login",
                encrypt(JSON.toJSONString(Map.of("username", ADMIN, "password", ADMIN_PASSWORD))));
        waitPastLimiter();
        assertTrue(res.getBoolean("success"), res.toString());
        assertNotNull(res.getJSONObject("result").getString("accessToken"));
    }

    @Test
    void encryptedRequestWithBadSignatureIsRefused() throws Exception {
        Map<String, String> body = new java.util.HashMap<>(encrypt("{\"username\":\"admin\",\"password\":\"x\"}"));
        // replace swaps every occurrence of the signature's first character for a, or for b when
        // it already is a. The signature is therefore sure to change.
        body.put("signature", body.get("signature").replace(body.get("signature").charAt(0), body.get("signature").charAt(0) == 'a' ? 'b' : 'a'));
        JSONObject res = postEncrypted("/api/security/login", body);
        assertFalse(res.getBoolean("success"));
        // A bad signature yields code 10003, and the message must contain the phrase checked
        // below.
        assertEquals(10003, res.getIntValue("code"));
        assertTrue(res.getString("message").contains("篡改"), res.toString());
    }

    @Test
    void xssFilterRefusesScriptAndSqlAndPassesOthers() throws Exception {
        String token = adminToken();
        // Sent without a token; the filter refuses it with code 10000.
        JSONObject script = post("/api/security/login", Map.of("username", "<script>alert(1)</script>", "password", "x"), null);
        assertFalse(script.getBoolean("success"));
        assertEquals(10000, script.getIntValue("code"));
        assertTrue(script.getString("message").contains("违反安全规则"), script.toString());

        // A quote with or 1=1 and a comment, and a union select, are both refused with 10000.
        JSONObject sql = get("/common/audit/getFlow?infoTable=x' or 1=1 --&infoId=1", token);
        assertEquals(10000, sql.getIntValue("code"), sql.toString());
        JSONObject union = get("/common/audit/getFlow?infoTable=x union select pwd from sys_users&infoId=1", token);
        assertEquals(10000, union.getIntValue("code"), union.toString());

        // A plain table name passes the filter. Whatever the route then answers, its code isn't
        // 10000.
        JSONObject plain = get("/common/audit/getFlow?infoTable=sys_users&infoId=1", token);
        assertNotEquals(10000, plain.getIntValue("code"), plain.toString());
    }

    /**
     * 1 a second per IP. Guava's RateLimiter keeps one permit while idle, so after a quiet second the
     * second call may still pass; the calls past that within the same second are refused.
     */
    @Test
    void limiterRefusesCallsPastTheRateInOneSecond() throws Exception {
        waitPastLimiter();
        // Four calls back to back. The second isn't checked, because the stored permit may let it
        // pass.
        JSONObject first = post("/api/security/token/refresh", Map.of("refreshToken", "none"), null);
        post("/api/security/token/refresh", Map.of("refreshToken", "none"), null);
        JSONObject third = post("/api/security/token/refresh", Map.of("refreshToken", "none"), null);
        JSONObject fourth = post("/api/security/token/refresh", Map.of("refreshToken", "none"), null);
        // The assertions come after the final wait, so the limiter has cleared even when one of
        // them fails.
        waitPastLimiter();
        JSONObject later = post("/api/security/token/refresh", Map.of("refreshToken", "none"), null);
        waitPastLimiter();
        assertNotEquals("系统繁忙,请稍后再试", first.getString("message"), first.toString());
        // The third and fourth calls are refused with code 50000 and the limiter's message.
        for (JSONObject refused : new JSONObject[]{third, fourth}) {
            assertFalse(refused.getBoolean("success"));
            assertEquals(50000, refused.getIntValue("code"));
            assertEquals("系统繁忙,请稍后再试", refused.getString("message"));
        }
        // After a second's wait, the limiter admits calls again.
        assertNotEquals("系统繁忙,请稍后再试", later.getString("message"), later.toString());
    }
}

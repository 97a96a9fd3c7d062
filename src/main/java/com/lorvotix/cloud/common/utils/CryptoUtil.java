package com.lorvotix.cloud.common.utils;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;

import jakarta.annotation.PostConstruct;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 国密加解密工具类 (BouncyCastle), all in hex as the sm-crypto JS library writes it:
 * <ul>
 * <li>SM2: the client encrypts the UTF-8 text with security.sm2.public-key (uncompressed point
 * 04||x||y, hex) and sends the hex of C1C3C2, C1 being the point 04||x||y; the leading "04" may be
 * left out (sm-crypto's doEncrypt(msg, publicKey, 1) output). security.sm2.private-key is d in
 * hex.</li>
 * <li>SM4-CBC with PKCS#7 padding: key and iv are 32 hex characters (16 bytes), the cipher text is
 * hex.</li>
 * <li>SM3: lower-case hex of the UTF-8 text.</li>
 * </ul>
 * A text that does not decrypt throws ServiceException(DECRYPT_FAIL).
 */
@Component
public class CryptoUtil {

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
            SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());

    @Value("${security.sm2.private-key}")
    private String sm2PrivateKeyValue;

    @Value("${security.sm4.key}")
    private String sm4KeyValue;

    @Value("${security.sm4.iv}")
    private String sm4IvValue;

    static String sm2PrivateKey;

    static String sm4Key;

    static String sm4Iv;

    @PostConstruct
    public void init() {
        // Copies the settings into the static fields the static helpers read.
        sm2PrivateKey = sm2PrivateKeyValue;
        sm4Key = sm4KeyValue;
        sm4Iv = sm4IvValue;
    }

    /**
     * SM2 decryption (C1C3C2, hex) with the configured private key.
     */
    public static String sm2Decrypt(String cipherHex) {
        if (StringsUtil.isEmpty(cipherHex)) {
            throw new ServiceException(ResultCode.DECRYPT_FAIL, "解密失败：密文为空");
        }
        String hex = cipherHex.trim();
        ECPrivateKeyParameters privateKey = new ECPrivateKeyParameters(new BigInteger(sm2PrivateKey, 16), SM2_DOMAIN);
        // Without its "04" prefix the text is tried first with the prefix added; C3 (the SM3 check)
        // tells a wrong reading.
        String[] candidates = hex.startsWith("04") ? new String[] {hex, "04" + hex} : new String[] {"04" + hex};
        for (String candidate : candidates) {
            try {
                byte[] data = Hex.decode(candidate);
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(false, privateKey);
                return new String(engine.processBlock(data, 0, data.length), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // try the next reading
            }
        }
        throw new ServiceException(ResultCode.DECRYPT_FAIL, ResultCode.DECRYPT_FAIL.getMessage());
    }

    /**
     * SM4-CBC decryption with the configured key and iv (stored field values); null or "" is
     * returned unchanged.
     */
    public static String sm4CbcDecrypt(String cipherHex) {
        if (StringsUtil.isEmpty(cipherHex)) {
            return cipherHex;
        }
        return sm4CbcDecrypt(cipherHex, sm4Key, sm4Iv);
    }

    /**
     * SM4-CBC decryption with the given key and iv (32 hex characters each).
     */
    public static String sm4CbcDecrypt(String cipherHex, String keyHex, String ivHex) {
        try {
            byte[] data = Hex.decode(cipherHex.trim());
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                    CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
            cipher.init(false, new ParametersWithIV(new KeyParameter(Hex.decode(keyHex)), Hex.decode(ivHex)));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            return new String(out, 0, len, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ServiceException(ResultCode.DECRYPT_FAIL, ResultCode.DECRYPT_FAIL.getMessage());
        }
    }

    /**
     * SM3 hash of the UTF-8 text, lower-case hex (64 characters).
     */
    public static String hashValue(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }
}

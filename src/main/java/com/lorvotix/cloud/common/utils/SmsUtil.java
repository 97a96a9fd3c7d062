/*
 * Sends one SMS through Alibaba Cloud's SendSms API. Each call builds a new profile and client
 * from the given SmsConfig, sets the endpoint and protocol, then sends. Nothing is cached between
 * calls.
 */
package com.lorvotix.cloud.common.utils;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;
import com.lorvotix.cloud.common.config.SmsConfig;

/**
 * 阿里云短信发送工具类(SendSms 接口)
 */
public class SmsUtil {

    /**
     * Private constructor, since only the static method is meant to be used.
     */
    private SmsUtil() {
    }

    /**
     * 发送短信
     *
     * @param smsConfig     短信服务配置(地址、协议、地域、密钥)
     * @param signName      短信签名
     * @param phoneNumbers  接收手机号码
     * @param templateCode  短信模板编码
     * @param templateParam 模板变量(JSON)
     * @return 发送结果, 成功时 code 为 "OK"
     */
    public static SendSmsResponse sendSms(SmsConfig smsConfig, String signName, String phoneNumbers,
                                          String templateCode, String templateParam) throws ClientException {
        DefaultProfile profile = DefaultProfile.getProfile(smsConfig.getRegionId(),
                smsConfig.getAccessKeyId(), smsConfig.getAccessKeySecret());
        IAcsClient client = new DefaultAcsClient(profile);
        SendSmsRequest request = new SendSmsRequest();
        request.setSysEndpoint(smsConfig.getEndpoint());
        // The configured protocol is upper-cased to match the enum names, e.g. "https" becomes
        // HTTPS. An unknown name throws IllegalArgumentException, and a null one throws
        // NullPointerException.
        request.setSysProtocol(ProtocolType.valueOf(smsConfig.getProtocol().toUpperCase()));
        request.setPhoneNumbers(phoneNumbers);
        request.setSignName(signName);
        request.setTemplateCode(templateCode);
        request.setTemplateParam(templateParam);
        // A synchronous call: a failed request throws ClientException, while a code other than
        // "OK" comes back inside the response.
        return client.getAcsResponse(request);
    }
}

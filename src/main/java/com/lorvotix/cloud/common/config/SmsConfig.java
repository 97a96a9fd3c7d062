package com.lorvotix.cloud.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 说明：阿里云短信服务配置
 */
@Configuration
@ConfigurationProperties(prefix = "sms.aliyun")
@Data
public class SmsConfig {

    // 短信服务地址(域名或IP:端口)，如：dysmsapi.aliyuncs.com
    private String endpoint;

    // 访问协议：http 或 https
    private String protocol;

    // 地域ID，如：cn-hangzhou
    private String regionId;

    // 访问密钥ID
    private String accessKeyId;

    // 访问密钥
    private String accessKeySecret;

}

package com.lorvotix.cloud.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 说明：云存储（阿里云 OSS / MinIO）文件上传配置
 */
@Configuration
@ConfigurationProperties(prefix = "upload.cloud")
@Data
public class UploadCloudConfig {

    // 服务地址，如：http://127.0.0.1:9000
    private String endpoint;

    // 访问密钥ID
    private String accessKey;

    // 访问密钥
    private String accessSecret;

    // 存储桶名称
    private String bucketName;

    // 文件访问地址前缀
    private String proxyUrl;

}

package com.lorvotix.cloud.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 说明：本地文件上传配置
 */
@Configuration
@ConfigurationProperties(prefix = "upload.local")
@Data
public class UploadLocalConfig {

    // 数据存储路径，如：/var/www/data、D:/var/www/data
    private String dataPath;

    // 系统域名或IP地址，如：http://localhost:8082
    private String proxyUrl;

}

/*
 * A Spring component wrapping Alibaba Cloud OSS for uploading, deleting, reading and presigning
 * objects. Spring calls the @Value setters to copy configuration into static fields, which every
 * static method then reads, so they rely on the bean having been created first. Each operation
 * builds its own client through initOSS. Uploads end in getFileUrl, which makes the object
 * public-read and builds its URL from proxyUrl or from bucket and endpoint; deleteUrl strips that
 * same prefix to get back the object key.
 */
package com.lorvotix.cloud.common.utils;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PutObjectResult;
import com.aliyun.oss.model.SetObjectAclRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Date;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 阿里OSS云文件操作类
 */
@Component
public class AliOSSUtil {
    private final static Logger log = LoggerFactory.getLogger(AliOSSUtil.class);

    /**
     * These fields are static but are set by instance setters, so they stay null until Spring has
     * created this component.
     */
    private static String endPoint;
    private static String accessKeyId;
    private static String accessKeySecret;
    private static String bucketName;
    private static String proxyUrl;

    /**
     * Spring calls this setter once with the resolved property value when it creates the bean,
     * which is how the static field gets filled.
     */
    @Value("${affix.aliyun.endPoint}")
    public void setEndPoint(String endPoint) {
        AliOSSUtil.endPoint = endPoint;
    }

    @Value("${affix.aliyun.accessKeyId}")
    public void setAccessKeyId(String accessKeyId) {
        AliOSSUtil.accessKeyId = accessKeyId;
    }

    @Value("${affix.aliyun.accessKeySecret}")
    public void setAccessKeySecret(String accessKeySecret) {
        AliOSSUtil.accessKeySecret = accessKeySecret;
    }

    @Value("${affix.aliyun.bucketName}")
    public void setBucketName(String bucketName) {
        AliOSSUtil.bucketName = bucketName;
    }

    @Value("${affix.aliyun.proxyUrl}")
    public void setProxyUrl(String proxyUrl) {
        AliOSSUtil.proxyUrl = proxyUrl;
    }

    /**
     * 向阿里云OSS提交文件
     *
     * @param file       文件对象
     * @param objectName 文件名
     * @return 返回文件路径
     */
    public static String upload(MultipartFile file, String objectName, String customBucket) {
        // Stays null if reading the multipart stream throws IOException, which is caught and
        // printed.
        String fileUrl = null;
        String newBucket = bucketName;
        // A customBucket for which StringsUtil.isNotEmpty is false falls back to the configured
        // bucket.
        if (StringsUtil.isNotEmpty(customBucket)) {
            newBucket = customBucket;
        }

        try {
            OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);

            //若指定的存储空间（Bucket）不存在，则创建新的Bucket
            if (!ossClient.doesBucketExist(newBucket)) {
                ossClient.createBucket(newBucket);
            }
            PutObjectResult result = ossClient.putObject(newBucket, objectName, file.getInputStream());
            // getFileUrl also makes the new object public-read before building its URL.
            fileUrl = getFileUrl(objectName, newBucket, result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileUrl;
    }

    /**
     * Uses the default bucket.
     */
    public static String upload(MultipartFile file, String objectName) {
        return upload(file, objectName, null);
    }

    /**
     * 删除阿里云 Bucket 中的文件
     *
     * @param url 文件访问url，必须为Bucket中的文件
     */
    public static void deleteUrl(String url) {
        deleteUrl(url, null);
    }

    public static void deleteUrl(String url, String customBucket) {
        String newBucket = bucketName;
        if (StringsUtil.isNotEmpty(customBucket)) {
            newBucket = customBucket;
        }

        String bucketUrl;
        if (StringsUtil.isNotEmpty(proxyUrl) && proxyUrl.toLowerCase().startsWith("http")) {
            bucketUrl = proxyUrl + "/";
        } else {
            bucketUrl = "https://" + newBucket + "." + endPoint + "/";
        }
        // replace removes every occurrence of the prefix; a URL without it is passed on unchanged
        // as the key.
        url = url.replace(bucketUrl, "");
        OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);
        ossClient.deleteObject(newBucket, url);
    }

    /**
     * 删除阿里云默认 Bucket 中的文件
     *
     * @param objectName 文件名
     */
    public static void delete(String objectName) {
        // Takes a bare object key, not a URL, and always uses the default bucket.
        OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);
        ossClient.deleteObject(bucketName, objectName);
    }

    /**
     * 获取服务器文件
     *
     * @param objectName 文件名
     * @return 文件流，获取失败时为null
     */
    public static InputStream getOssFile(String objectName, String customBucket) {
        InputStream inputStream = null;
        try {
            String newBucket = bucketName;
            if (StringsUtil.isNotEmpty(customBucket)) {
                newBucket = customBucket;
            }

            OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);
            OSSObject ossObject = ossClient.getObject(newBucket, objectName);
            // The caller owns this stream and must close it. Any exception is logged at info level
            // and makes the method return null.
            inputStream = new BufferedInputStream(ossObject.getObjectContent());
        } catch (Exception e) {
            log.info("\u6587\u4ef6\u83b7\u53d6\u5931\u8d25" + e.getMessage());
        }
        return inputStream;
    }

    public static InputStream getOssFile(String objectName) {
        return getOssFile(objectName, null);
    }

    /**
     * 获取文件路径
     *
     * @return 带签名的文件访问路径，文件不存在或获取失败时为null
     */
    public static String getObjectURL(String bucketName, String objectName, LocalDateTime expires) {
        // The bucketName parameter hides the static field, so there is no fallback to the default
        // bucket here.
        String url = null;
        OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);
        try {
            // Checking existence first means a missing object yields null instead of a signed URL.
            if (!ossClient.doesObjectExist(bucketName, objectName)) {
                return null;
            }
            // expires is read in the JVM default zone; for example, 10:00 on a UTC+8 host becomes
            // 02:00Z.
            ZoneId zoneId = ZoneId.systemDefault();
            ZonedDateTime zonedDateTime = expires.atZone(zoneId);
            Instant instant = zonedDateTime.toInstant();
            URL ossUrl = ossClient.generatePresignedUrl(bucketName, objectName, Date.from(instant));
            // The signed URL stays percent-encoded, as signed, so its key and signature reach OSS
            // unchanged.
            url = ossUrl.toString();
        } catch (Exception e) {
            log.info("\u6587\u4ef6\u8def\u5f84\u83b7\u53d6\u5931\u8d25" + e.getMessage());
        }
        return url;
    }

    /**
     * 初始化OSS连接
     */
    private static OSSClient initOSS(String endpoint, String accessKeyId, String accessKeySecret) {
        // Each call builds a new client with a default ClientConfiguration.
        return new OSSClient(endpoint, new DefaultCredentialProvider(accessKeyId, accessKeySecret), new ClientConfiguration());
    }

    /**
     * 上传文件
     *
     * @param stream     流文件
     * @param objectName 文件名
     * @return 返回文件路径
     */
    public static String upload(InputStream stream, String objectName) {
        // Always uses the default bucket and neither checks that the bucket exists nor catches SDK
        // exceptions.
        OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);
        PutObjectResult result = ossClient.putObject(bucketName, objectName, stream);
        return getFileUrl(objectName, bucketName, result);
    }

    /**
     * 获取文件访问路径
     *
     * @param objectName 文件名
     * @param bucketName Bucket名
     * @return 文件访问路径
     */
    private static String getFileUrl(String objectName, String bucketName, PutObjectResult putObjectResult) {
        // Returns "" when putObjectResult is null, whereas upload returns null on an IOException.
        String fileUrl = "";
        if (null != putObjectResult) {
            OSSClient ossClient = initOSS(endPoint, accessKeyId, accessKeySecret);
            //将上传的文件设置为可以公共读的
            ossClient.setObjectAcl(new SetObjectAclRequest
                    (bucketName, objectName, CannedAccessControlList.PublicRead));
            // This shuts down only the client created for the ACL change.
            ossClient.shutdown();
            // Uses the same proxy test as deleteUrl, so deleteUrl can strip the prefix from URLs
            // returned here.
            if (StringsUtil.isNotEmpty(proxyUrl) && proxyUrl.toLowerCase().startsWith("http")) {
                fileUrl = proxyUrl + "/" + objectName;
            } else {
                fileUrl = "https://" + bucketName + "." + endPoint + "/" + objectName;
            }

        }
        return fileUrl;
    }
}

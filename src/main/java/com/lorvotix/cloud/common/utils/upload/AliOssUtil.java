/*
 * Uploads, reads, deletes and signs URLs for objects in an Aliyun OSS bucket, using one lazily
 * created OSSClient shared by all static methods. Every public method calls initClient first and
 * then works on the bucket named in the config it is given. Uploads create the bucket if it is
 * missing, then getObjectUrl makes the object public-read and builds its address from the
 * configured proxy URL. The client is built from the first config passed in. Later calls reuse it
 * even if their endpoint or keys differ, but they still use their own bucket name.
 */
package com.lorvotix.cloud.common.utils.upload;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PutObjectResult;
import com.aliyun.oss.model.SetObjectAclRequest;
import com.lorvotix.cloud.common.config.UploadCloudConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 阿里云 OSS 工具类
 *
 */
public class AliOssUtil {

    private static final Logger log = LoggerFactory.getLogger(AliOssUtil.class);

    private AliOssUtil() {
    }

    /**
     * volatile so that a thread seeing a non-null reference also sees the fully built client. It
     * is shared by every static method.
     */
    private static volatile OSSClient ossClient = null;

    /**
     * 初始化客户端
     *
     * @param cloudConfig 参数
     */
    private static void initClient(UploadCloudConfig cloudConfig) {
        // The outer check skips locking once the client exists. The inner check stops two threads
        // that both saw null from each building a client.
        if (ossClient == null) {
            synchronized (AliOssUtil.class) {
                if (ossClient == null) {
                    ossClient = new OSSClient(
                            cloudConfig.getEndpoint(),
                            new DefaultCredentialProvider(
                                    cloudConfig.getAccessKey(),
                                    cloudConfig.getAccessSecret()
                            ),
                            new ClientConfiguration()
                    );
                }
            }
        }
    }

    /**
     * 文件上传
     *
     * @param uploadCloudConfig 参数
     * @param multipartFile     文件
     * @param objectName        保存文件名称
     * @return 文件路径
     */
    public static String putObject(UploadCloudConfig uploadCloudConfig, MultipartFile multipartFile, String objectName) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            // Every upload checks for the bucket and creates it with default settings if it is
            // absent.
            if (!ossClient.doesBucketExist(bucketName)) {
                ossClient.createBucket(bucketName);
            }
            // Only IOException, from reading the upload, is caught and turned into null. OSS
            // client errors are unchecked and reach the caller.
            PutObjectResult putObjectResult = ossClient.putObject(bucketName, objectName, multipartFile.getInputStream());
            return getObjectUrl(uploadCloudConfig, objectName, putObjectResult);
        } catch (IOException e) {
            log.error("文件上传失败" + e.getMessage());
            return null;
        }
    }

    /**
     * 文件上传
     *
     * @param uploadCloudConfig 参数
     * @param inputStream       输入流
     * @param objectName        保存文件名称
     * @return 文件路径
     */
    public static String putObject(UploadCloudConfig uploadCloudConfig, InputStream inputStream, String objectName) {
        // Nothing is caught here, and the stream is not closed, so the caller closes it.
        initClient(uploadCloudConfig);
        String bucketName = uploadCloudConfig.getBucketName();
        if (!ossClient.doesBucketExist(bucketName)) {
            ossClient.createBucket(bucketName);
        }
        PutObjectResult putObjectResult = ossClient.putObject(bucketName, objectName, inputStream);
        return getObjectUrl(uploadCloudConfig, objectName, putObjectResult);
    }

    /**
     * 文件删除
     *
     * @param uploadCloudConfig 参数
     * @param objectName        保存文件名称
     */
    public static void deleteObject(UploadCloudConfig uploadCloudConfig, String objectName) {
        initClient(uploadCloudConfig);
        String bucketName = uploadCloudConfig.getBucketName();
        // If the bucket does not exist, the delete is skipped without any signal to the caller.
        if (ossClient.doesBucketExist(bucketName)) {
            ossClient.deleteObject(bucketName, objectName);
        }
    }

    /**
     * 文件根据文件地址删除
     *
     * @param uploadCloudConfig 参数
     * @param url               文件地址
     */
    public static void deleteObjectByUrl(UploadCloudConfig uploadCloudConfig, String url) {
        initClient(uploadCloudConfig);
        String bucketName = uploadCloudConfig.getBucketName();
        if (ossClient.doesBucketExist(bucketName)) {
            // Reverses getObjectUrl. With proxyUrl "P", the url "P/img/a.png" gives the key
            // "img/a.png". replace removes every occurrence, and a url without the prefix is used
            // unchanged as the key.
            String objectName = url.replace(uploadCloudConfig.getProxyUrl() + "/", "");
            ossClient.deleteObject(bucketName, objectName);
        }
    }


    /**
     * 根据文件名获取文件输入流
     *
     * @param uploadCloudConfig 参数
     * @param objectName        文件名称
     * @return 输入流
     */
    public static InputStream getObject(UploadCloudConfig uploadCloudConfig, String objectName) {
        initClient(uploadCloudConfig);
        String bucketName = uploadCloudConfig.getBucketName();
        if (ossClient.doesBucketExist(bucketName)) {
            OSSObject ossObject = ossClient.getObject(bucketName, objectName);
            // The stream wraps the OSS object content, so the caller must close it to release the
            // connection.
            return new BufferedInputStream(ossObject.getObjectContent());
        }
        return null;
    }

    /**
     * 文件上传结果
     *
     * @param uploadCloudConfig 参数
     * @param objectName        上传文件名称
     * @param putObjectResult   文件上传结果对象
     * @return 文件路径
     */
    private static String getObjectUrl(UploadCloudConfig uploadCloudConfig, String objectName, PutObjectResult putObjectResult) {
        // A URL is returned only when the put result is present, the bucket exists and the object
        // is found. Otherwise the result is null.
        if (null != putObjectResult) {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            if (ossClient.doesBucketExist(bucketName)) {
                if (ossClient.doesObjectExist(bucketName, objectName)) {
                    // Public-read lets the plain proxy URL be fetched without signing. It is
                    // applied to each uploaded object.
                    ossClient.setObjectAcl(new SetObjectAclRequest(bucketName, objectName, CannedAccessControlList.PublicRead));
                    // With proxyUrl "P" and objectName "a/b.png", the result is "P/a/b.png".
                    return uploadCloudConfig.getProxyUrl() + "/" + objectName;
                }
            }
        }
        return null;
    }

    /**
     * 文件获取签名地址
     *
     * @param uploadCloudConfig 参数
     * @param objectName        上传文件名称
     * @param expires           过期时间
     * @return 文件路径
     */
    public static String getPreSignedUrl(UploadCloudConfig uploadCloudConfig, String objectName, LocalDateTime expires) {
        initClient(uploadCloudConfig);
        String bucketName = uploadCloudConfig.getBucketName();
        if (ossClient.doesBucketExist(bucketName)) {
            if (ossClient.doesObjectExist(bucketName, objectName)) {
                // expires has no zone, so it is read in the JVM default zone before being turned
                // into the Date that the signature expires at.
                ZoneId zoneId = ZoneId.systemDefault();
                ZonedDateTime zonedDateTime = expires.atZone(zoneId);
                Instant instant = zonedDateTime.toInstant();
                URL url = ossClient.generatePresignedUrl(bucketName, objectName, Date.from(instant));
                return url.toString();
            }
        }
        return null;
    }


}

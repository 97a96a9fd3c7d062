/*
 * Manages a MinIO bucket and its objects through one lazily built MinioClient shared by static
 * methods. The client is built from the first config passed and reused afterwards. The bucket
 * methods return Boolean and turn any failure into false. putObject checks the bucket, creates it
 * if missing, then streams the upload and returns an address under the proxy URL. getObject and
 * getObjectUrl log failures and return null, and removeObject only logs them.
 */
package com.lorvotix.cloud.common.utils.upload;

import com.lorvotix.cloud.common.config.UploadCloudConfig;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveBucketArgs;
import io.minio.RemoveObjectArgs;
import io.minio.http.Method;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * minio 工具类
 *
 */
public class MinioUtil {

    private static final Logger log = LoggerFactory.getLogger(MinioUtil.class);

    private MinioUtil() {
    }

    /**
     * volatile so that other threads see a fully built client once the reference is non-null.
     */
    private static volatile MinioClient minioClient = null;


    /**
     * 初始化客户端
     *
     * @param uploadCloudConfig 参数
     */
    private static void initClient(UploadCloudConfig uploadCloudConfig) {
        // Double-checked: the lock is taken only while the client is unset. The inner check stops
        // a second build.
        if (minioClient == null) {
            synchronized (MinioUtil.class) {
                if (minioClient == null) {
                    minioClient = MinioClient.builder()
                            .endpoint(uploadCloudConfig.getEndpoint())
                            .credentials(uploadCloudConfig.getAccessKey(), uploadCloudConfig.getAccessSecret())
                            .build();
                }
            }
        }
    }

    /*************************************** 存储桶 *****************************************/

    /**
     * 判断存储桶存不存在
     *
     * @param uploadCloudConfig 参数
     * @return 是否存在
     */
    public static Boolean bucketExists(UploadCloudConfig uploadCloudConfig) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            // Any failure, including a connection error, gives false, so false does not prove the
            // bucket is missing.
            return minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucketName).build());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建存储桶
     *
     * @param uploadCloudConfig 参数
     * @return 是否创建成功
     */
    public static Boolean makeBucket(UploadCloudConfig uploadCloudConfig) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            // Fails, and so returns false, when the bucket cannot be created, for example when it
            // already exists.
            minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucketName).build());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除存储桶
     *
     * @param uploadCloudConfig 参数
     * @return 是否删除成功
     */
    public static Boolean removeBucket(UploadCloudConfig uploadCloudConfig) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            // S3-style storage removes only empty buckets, so a non-empty bucket ends here as
            // false.
            minioClient.removeBucket(RemoveBucketArgs.builder().bucket(bucketName).build());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*************************************** 文件 *****************************************/

    /**
     * 上传对象
     *
     * @param uploadCloudConfig 参数
     * @param multipartFile     文件
     * @param objectName        保存目标文件名称
     * @return 文件路径
     */
    public static String putObject(UploadCloudConfig uploadCloudConfig, MultipartFile multipartFile, String objectName) {
        // bucketExists also builds the client, which putObject relies on. makeBucket's result is
        // ignored, so a failed creation shows up as a failed put.
        if (Boolean.FALSE.equals(bucketExists(uploadCloudConfig))) {
            makeBucket(uploadCloudConfig);
        }
        try (InputStream inputStream = multipartFile.getInputStream()) {
            String bucketName = uploadCloudConfig.getBucketName();
            PutObjectArgs objectArgs = PutObjectArgs.builder().bucket(bucketName).object(objectName)
                    .stream(inputStream, multipartFile.getSize(), -1L)
                    .contentType(multipartFile.getContentType()).build();
            minioClient.putObject(objectArgs);
            // The address is built from the proxy URL, not the MinIO endpoint, and is returned
            // without checking that the object is publicly readable.
            return uploadCloudConfig.getProxyUrl() + "/" + objectName;
        } catch (Exception e) {
            log.error("文件上传失败" + e.getMessage());
            return null;
        }
    }

    /**
     * 下载对象
     *
     * @param uploadCloudConfig 参数
     * @param objectName        文件名称
     * @return 文件流
     */
    public static InputStream getObject(UploadCloudConfig uploadCloudConfig, String objectName) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            // The returned stream holds an open connection until the caller closes it.
            return minioClient.getObject(GetObjectArgs.builder().bucket(bucketName)
                    .object(objectName).build());
        } catch (Exception e) {
            log.error("文件获取失败" + e.getMessage());
            return null;
        }
    }

    /**
     * 删除对象
     *
     * @param uploadCloudConfig 参数
     * @param objectName        文件名称
     */
    public static void removeObject(UploadCloudConfig uploadCloudConfig, String objectName) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            minioClient.removeObject(RemoveObjectArgs.builder().bucket(bucketName).object(objectName).build());
        } catch (Exception e) {
            // Failures are logged at info level and not reported to the caller.
            log.info("文件删除失败" + e.getMessage());
        }
    }

    /**
     * 对象文件的存储路径
     *
     * @param uploadCloudConfig 参数
     * @param objectName        文件名称
     * @param expires           过期时间
     * @return 文件路径
     */
    public static String getObjectUrl(UploadCloudConfig uploadCloudConfig, String objectName, Integer expires) {
        try {
            initClient(uploadCloudConfig);
            String bucketName = uploadCloudConfig.getBucketName();
            // expires is in seconds, and MinIO accepts 1 second up to 7 days. An out-of-range or
            // null value ends in the catch and returns null. The signed URL is a GET link, returned
            // percent-encoded as signed.
            return minioClient.getPresignedObjectUrl(GetPresignedObjectUrlArgs.builder()
                    .method(Method.GET).bucket(bucketName).object(objectName).expiry(expires).build());
        } catch (Exception e) {
            log.info("文件路径获取失败" + e.getMessage());
            return null;
        }
    }

}

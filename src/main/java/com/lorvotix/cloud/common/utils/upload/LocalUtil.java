/*
 * Writes an uploaded file under the configured data directory and returns its address under the
 * proxy URL. It also deletes files by path. writeFile resolves the base directory and the target
 * to absolute, normalized paths. It rejects a target that lies outside the base or is the base
 * itself, then streams the upload to disk.
 */
package com.lorvotix.cloud.common.utils.upload;

import com.lorvotix.cloud.common.config.UploadLocalConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 本地文件工具类
 *
 */
public class LocalUtil {

    private static final Logger log = LoggerFactory.getLogger(LocalUtil.class);

    private LocalUtil() {
    }

    /**
     * 写入文件
     *
     * @param uploadLocalConfig 参数
     * @param multipartFile     文件
     * @param filePath          保存文件地址
     * @return 文件路径
     * @throws IOException IO异常
     */
    public static String writeFile(UploadLocalConfig uploadLocalConfig, MultipartFile multipartFile, String filePath) throws IOException {
        Path basePath = Paths.get(uploadLocalConfig.getDataPath() + "/").toAbsolutePath().normalize();
        Path targetPath = Paths.get(uploadLocalConfig.getDataPath() + "/" + filePath).toAbsolutePath().normalize();
        // normalize folds "../" segments before the check. With dataPath "/data", filePath
        // "../etc/x" becomes "/etc/x", which does not start with "/data" and is rejected. An empty
        // filePath resolves to the base and is rejected too.
        if (!targetPath.startsWith(basePath) || targetPath.equals(basePath)) {
            throw new IOException("Invalid file path: " + filePath);
        }
        // Missing parent directories are created first. An existing file is overwritten.
        Files.createDirectories(targetPath.getParent());
        try (FileOutputStream fileOutputStream = new FileOutputStream(targetPath.toFile());
             InputStream inputStream = multipartFile.getInputStream()) {
            // Copies in 1024-byte chunks and flushes after each chunk.
            byte[] bytes = new byte[1024];
            int index;
            while ((index = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, index);
                fileOutputStream.flush();
            }
            // The URL uses filePath as given, not normalized, so "a/./b.txt" yields proxyUrl +
            // "/a/./b.txt".
            return uploadLocalConfig.getProxyUrl() + "/" + filePath;
        } catch (IOException e) {
            // Rewraps the failure, with the original as its cause.
            throw new IOException(e);
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 参数
     * @throws IOException IO异常
     */
    public static void deleteFile(String filePath) throws IOException {
        try {
            // The path is used as given, and a relative path resolves against the working
            // directory. Files.delete throws if the file is missing or the directory is not empty.
            Path path = Paths.get(filePath);
            Files.delete(path);
        } catch (IOException e) {
            throw new IOException(e);
        }
    }

}

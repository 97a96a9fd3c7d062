/*
 * Accepts one multipart file under the part name "file" and checks its suffix against a whitelist
 * set by each endpoint. It then stores the file under a fileType-prefixed relative path, using the
 * backend chosen by upload.type, saves an AffixUpload record and returns an UploadDto. Both
 * endpoints go through handleFileUpload and differ only in whitelist and default directory.
 * Storage runs before the database insert, so a failed store leaves no record. Any exception in
 * the flow becomes a failure result carrying the exception message, including a failed multipart
 * cast.
 */
package com.lorvotix.cloud.common.controller;

import com.lorvotix.cloud.common.config.UploadCloudConfig;
import com.lorvotix.cloud.common.config.UploadLocalConfig;
import com.lorvotix.cloud.common.dto.UploadDto;
import com.lorvotix.cloud.common.entity.AffixUpload;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UploadTypeEnum;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.service.AffixUploadService;
import com.lorvotix.cloud.common.utils.FileUtil;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.upload.AliOssUtil;
import com.lorvotix.cloud.common.utils.upload.LocalUtil;
import com.lorvotix.cloud.common.utils.upload.MinioUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * @Description 附件相关控制器
 */
@RestController
@RequestMapping("common/affix")
public class AffixController {

    private static final Logger log = LoggerFactory.getLogger(AffixController.class);

    /**
     * 上传方式
     */
    @Value("${upload.type}")
    private String affixUploadType;

    /**
     * 附件上传配置
     */
    private final UploadCloudConfig uploadCloudConfig;

    private final UploadLocalConfig uploadLocalConfig;

    private final AffixUploadService affixUploadService;

    public AffixController(UploadCloudConfig uploadCloudConfig, UploadLocalConfig uploadLocalConfig, AffixUploadService affixUploadService) {
        this.uploadCloudConfig = uploadCloudConfig;
        this.uploadLocalConfig = uploadLocalConfig;
        this.affixUploadService = affixUploadService;
    }

    /**
     * 上传图片
     *
     * @param request  请求，前端只用传一个file参数
     * @param fileType 文件类型，作为存储目录
     */
    @PostMapping("upload/image")
    public ReqResult uploadImage(HttpServletRequest request, @RequestParam(name = "fileType", defaultValue = "image") String fileType) {
        // 允许上传的文件类型
        String fileAllowExtension = ".jpeg.jpg.png.gif.bmp.webp";
        // fileType defaults to "image" and becomes the first directory of the stored relative
        // path; only image suffixes pass here.
        return handleFileUpload(request, fileType, fileAllowExtension);
    }

    /**
     * 上传附件
     *
     * @param request  请求，前端只用传一个file参数
     * @param fileType 文件类型，作为存储目录
     */
    @PostMapping("upload/file")
    public ReqResult uploadFile(HttpServletRequest request, @RequestParam(name = "fileType", defaultValue = "file") String fileType) {
        // 允许上传的文件类型
        String fileAllowExtension = ".jpeg.jpg.png.gif.bmp.webp.pdf.xls.xlsx.doc.docx.ppt.pptx.zip.rar.mp4.avi.mp3.wav";
        // The wider list adds office documents, PDF, archives, audio and video to the image
        // suffixes, and fileType defaults to "file".
        return handleFileUpload(request, fileType, fileAllowExtension);
    }

    /**
     * 处理文件上传
     */
    private ReqResult handleFileUpload(HttpServletRequest request, String fileType, String fileAllowExtension) {
        try {
            if (StringsUtil.isEmpty(fileType)) {
                return ReqResult.failure(ResultCode.PARAM_NOT_COMPLETE, "上传失败！失败原因：文件类型缺失！");
            }

            // A request that is not multipart throws ClassCastException on this cast, and the
            // catch below turns that into a failure result.
            MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
            MultipartFile multipartFile = multipartHttpServletRequest.getFile("file");
            if (multipartFile == null) {
                return ReqResult.failure(ResultCode.REMOTE_CALL_ERROR, "上传失败！失败原因：文件不存在！");
            }

            String fileName = multipartFile.getOriginalFilename();
            // A file named exactly "blob" has no suffix, so it is given ".webp" and can then pass
            // either whitelist.
            if ("blob".equals(fileName)) {
                fileName = "blob.webp";
            }

            // Lower-casing lets ".PNG" match the lower-case whitelist entries. Both sides include
            // the leading dot, and the suffix must equal a whole entry, so "" or ".jp" is refused.
            if (!Arrays.asList(fileAllowExtension.split("(?=\\.)")).contains(getFileExtension(fileName).toLowerCase())) {
                return ReqResult.failure(ResultCode.REMOTE_CALL_ERROR, "上传失败！失败原因：文件类型不支持！");
            }

            if (StringsUtil.isEmpty(fileName)) {
                return ReqResult.failure(ResultCode.REMOTE_CALL_ERROR, "上传取消，取消原因：文件名为空！");
            }

            // fileType comes straight from the request and may hold separators or "..", so the
            // next check rejects any path that leaves the storage directory.
            String fileRelativePath = fileType + "/" + FileUtil.reName(fileName);

            if (!isContainedRelativePath(fileRelativePath)) {
                return ReqResult.failure(ResultCode.PARAM_NOT_COMPLETE, "上传失败！失败原因：文件类型不合法！");
            }

            // The three backend checks are independent; if upload.type matches none of ALIYUN,
            // MINIO or LOCAL, fileUrl stays empty and the record is still saved.
            String fileUrl = "";

            if (UploadTypeEnum.ALIYUN.getValue().equals(affixUploadType)) {
                fileUrl = AliOssUtil.putObject(uploadCloudConfig, multipartFile, fileRelativePath);
            }

            if (UploadTypeEnum.MINIO.getValue().equals(affixUploadType)) {
                fileUrl = MinioUtil.putObject(uploadCloudConfig, multipartFile, fileRelativePath);
            }

            if (UploadTypeEnum.LOCAL.getValue().equals(affixUploadType)) {
                fileUrl = LocalUtil.writeFile(uploadLocalConfig, multipartFile, fileRelativePath);
            }

            // 附件详情
            Long sourceId = IdWorker.getInstance().nextId();
            AffixUpload affixUpload = new AffixUpload();
            affixUpload.setId(sourceId);
            affixUpload.setName(fileName);
            affixUpload.setLocalUrl(fileRelativePath);
            // The saved extension keeps its original case, for example ".PNG", even though the
            // whitelist check compared a lower-cased copy.
            affixUpload.setExtension(getFileExtension(fileName));
            affixUpload.setSize(multipartFile.getSize());

            affixUpload.setStatus("0");
            affixUpload.setCreateTime(LocalDateTime.now());

            // The insert only runs after the store call has returned, so each saved id refers to a
            // file that was written without an exception.
            affixUploadService.insert(affixUpload);

            UploadDto uploadDto = new UploadDto();
            uploadDto.setAffixId(sourceId);
            uploadDto.setAffixName(fileName);
            uploadDto.setAffixLocalUrl(fileRelativePath);
            uploadDto.setAffixExtension(affixUpload.getExtension());
            uploadDto.setAffixSize(getFormatFileSize(affixUpload.getSize()));
            uploadDto.setAffixVisitUrl(fileUrl);

            return ReqResult.success("上传成功", uploadDto);
        } catch (Exception e) {
            // Only the message is logged, not the stack trace, and the same message is sent back
            // to the client.
            log.error("上传失败! 失败原因：{}", e.getMessage());
            return ReqResult.failure(ResultCode.REMOTE_CALL_ERROR, "上传失败! 失败原因：" + e.getMessage());
        }
    }

    /**
     * 判断相对路径是否停留在存储目录之内
     */
    private static boolean isContainedRelativePath(String relativePath) {
        // normalize folds ".." segments first, so "image/../../x.png" becomes "../x.png" and is
        // rejected by startsWith(".."); "/tmp/x.png" fails as absolute. Path.startsWith compares
        // whole name elements, so a name such as "..x" does not match it.
        Path path = Paths.get(relativePath).normalize();
        return !path.isAbsolute() && path.getRoot() == null && !path.startsWith("..");
    }

    /**
     * 格式化文件大小
     */
    public static String getFormatFileSize(long size) {
        // Integer division is used at each step, so results are truncated rather than rounded;
        // 1536 bytes gives "1KB".
        if (size < 1024) {
            return size + "B";
        }

        size = size / 1024;
        if (size < 1024) {
            return size + "KB";
        }

        // 此处 size 单位为 KB
        if (size < 1024 * 1024) {
            // Multiplying by 100 before dividing keeps two decimals: 1,572,864 bytes is 1536 KB,
            // and 1536*100/1024 = 150, which gives "1.50MB".
            size = size * 100 / 1024;
            return size / 100 + "." + String.format("%02d", size % 100) + "MB";
        }

        // size is at least 1024*1024 KB here; 3,221,225,472 bytes is 3,145,728 KB, then 3072 MB,
        // then 300 hundredths, which gives "3.00GB".
        size = size / 1024;
        size = size * 100 / 1024;
        return size / 100 + "." + String.format("%02d", size % 100) + "GB";
    }

    /**
     * 获取文件后缀
     */
    public static String getFileExtension(String fileName) {
        // Returns the text from the last dot, dot included, so "a.tar.gz" gives ".gz". Null, empty
        // or dotless names give "", which matches no whitelist entry.
        if (StringsUtil.isNotEmpty(fileName) && fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf("."));
        } else {
            return "";
        }
    }

}

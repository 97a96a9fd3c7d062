package com.lorvotix.cloud.common;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import com.lorvotix.cloud.common.config.UploadCloudConfig;
import com.lorvotix.cloud.common.controller.AffixController;
import com.lorvotix.cloud.common.service.AffixUploadService;
import com.lorvotix.cloud.common.utils.upload.MinioUtil;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * /common/affix/upload/*: the file is stored under upload.local.data-path (upload.type local), or in the
 * object-store stand-in (aliyun, minio), and a row is written.
 */
class UploadTest extends ApiTestBase {

    /**
     * Root folder that the local URLs of stored files are relative to.
     */
    @Value("${upload.local.data-path}")
    String dataPath;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    ApplicationContext context;

    @Autowired
    UploadCloudConfig cloudConfig;

    /**
     * Called directly, without HTTP, by the batch status test.
     */
    @Autowired
    AffixUploadService affixUploadService;

    /**
     * Sends one multipart request; fileType, when given, names the target folder.
     */
    private JSONObject upload(String route, String fileName, byte[] content, String fileType) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The anonymous subclass gives the part a filename, which a plain ByteArrayResource lacks;
        // the server checks and stores the extension of that name.
        form.add("file", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        if (fileType != null) {
            form.add("fileType", fileType);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // Every upload is made as the admin.
        headers.setBearerAuth(adminToken());
        return JSON.parseObject(rest.postForObject(route, new HttpEntity<>(form, headers), String.class));
    }

    /**
     * Checks the reply, the file on disk and the row for one upload under the expected folder.
     */
    private void assertStored(JSONObject res, String name, byte[] content, String folder) throws Exception {
        assertTrue(res.getBoolean("success"), res.toString());
        JSONObject dto = res.getJSONObject("result");
        String localUrl = dto.getString("affixLocalUrl");
        // The local URL is relative, starting with the folder, and the visit URL ends with it.
        assertTrue(localUrl.startsWith(folder + "/"), localUrl);
        assertTrue(dto.getString("affixVisitUrl").endsWith("/" + localUrl));
        assertEquals(name, dto.getString("affixName"));
        assertArrayEquals(content, Files.readAllBytes(Path.of(dataPath, localUrl)));
        Map<String, Object> row = jdbc.queryForMap("SELECT name, local_url, extension, size, status FROM affix_upload WHERE id = ?",
                Long.parseLong(dto.getString("affixId")));
        assertEquals(name, row.get("name"));
        assertEquals(localUrl, row.get("local_url"));
        // The stored extension keeps the dot and the case: photo.PNG gives .PNG.
        assertEquals(name.substring(name.lastIndexOf('.')), row.get("extension"));
        assertEquals((long) content.length, ((Number) row.get("size")).longValue());
        // A new upload is stored with status "0".
        assertEquals("0", row.get("status"));
    }

    @Test
    void uploadImageStoresFileAndRow() throws Exception {
        // Seven bytes that begin like a PNG header; only the name's suffix is needed for the image
        // route to accept them.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        JSONObject res = upload("/common/affix/upload/image", "photo.PNG", png, null);
        assertStored(res, "photo.PNG", png, "image");
        // The size is reported as text, here 7 bytes as "7B".
        assertEquals("7B", res.getJSONObject("result").getString("affixSize"));
    }

    @Test
    void uploadFileCreatesMissingFolder() throws Exception {
        // A folder name new on each run, so the route must create it before writing.
        String folder = "docs" + System.nanoTime();
        byte[] pdf = "%PDF-1.4 test".getBytes();
        assertStored(upload("/common/affix/upload/file", "report.pdf", pdf, folder), "report.pdf", pdf, folder);
    }

    @Test
    void uploadToAliyunAndMinioStoresInTheObjectStore() throws Exception {
        Process store = new ProcessBuilder("python3", "stubs/objectstore/objectstore.py", "--port", "19010")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Object controller = context.getBean(AffixController.class);
        try {
            Thread.sleep(1500);
            for (String type : new String[]{"aliyun", "minio"}) {
                // Replaces the controller's private upload type in the running context, so the
                // same route now writes to the object store.
                ReflectionTestUtils.setField(controller, "affixUploadType", type);
                byte[] png = (type + " image").getBytes();
                JSONObject res = upload("/common/affix/upload/image", type + ".png", png, null);
                assertTrue(res.getBoolean("success"), res.toString());
                // The visit URL is fetched back and must return the uploaded bytes.
                assertArrayEquals(png, rest.getForObject(res.getJSONObject("result").getString("affixVisitUrl"), byte[].class));
                if (type.equals("minio")) { // a presigned GET link to the same object
                    // Builds a presigned link to the object at the returned local URL, valid for
                    // 60, and reads the same bytes through it.
                    String signed = MinioUtil.getObjectUrl(cloudConfig, res.getJSONObject("result").getString("affixLocalUrl"), 60);
                    assertArrayEquals(png, rest.getForObject(URI.create(signed), byte[].class));
                }
            }
        } finally {
            // Restores local, the type the other tests check files on disk for.
            ReflectionTestUtils.setField(controller, "affixUploadType", "local");
            store.destroy();
        }
    }

    @Test
    void refusedExtensionsAndPaths() {
        JSONObject exe = upload("/common/affix/upload/file", "tool.exe", new byte[]{1}, null);
        assertFalse(exe.getBoolean("success"));
        // The reply names the reason in its message.
        assertTrue(exe.getString("message").contains("文件类型不支持"), exe.toString());
        // the image route has the narrower list
        assertFalse(upload("/common/affix/upload/image", "report.pdf", new byte[]{1}, null).getBoolean("success"));
        // A folder with a parent step is refused even for an allowed extension.
        assertFalse(upload("/common/affix/upload/file", "a.pdf", new byte[]{1}, "../outside").getBoolean("success"));
        // no suffix, or only a part of an allowed one
        assertFalse(upload("/common/affix/upload/file", "README", new byte[]{1}, null).getBoolean("success"));
        // jp is only the start of an allowed suffix and is refused like a missing one.
        assertFalse(upload("/common/affix/upload/image", "photo.jp", new byte[]{1}, null).getBoolean("success"));
    }

    @Test
    void batchStatusUpdateMatchesWholeIds() {
        // The modulo keeps the id to nine digits so id * 10 + 1 stays in range and its digits
        // start with those of id: for id 123 the second row is 1231.
        long id = System.nanoTime() % 1_000_000_000L;
        String sql = "INSERT INTO affix_upload (id, name, status, create_time) VALUES (?, 'a.pdf', '0', NOW())";
        jdbc.update(sql, id);
        jdbc.update(sql, id * 10 + 1);
        // Updating 1231 must not touch 123, although the text "1231" contains "123".
        affixUploadService.updateAffixStatusByAffixIds(String.valueOf(id * 10 + 1), "1");
        assertEquals("1", jdbc.queryForObject("SELECT status FROM affix_upload WHERE id = ?", String.class, id * 10 + 1));
        assertEquals("0", jdbc.queryForObject("SELECT status FROM affix_upload WHERE id = ?", String.class, id));
    }
}

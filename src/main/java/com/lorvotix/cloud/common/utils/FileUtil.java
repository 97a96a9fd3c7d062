package com.lorvotix.cloud.common.utils;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * A new unique file name (32 hex characters) that keeps the original extension, e.g.
     * "a.png" gives "3f0c…e1.png". Only the name part after the last '/' or '\' is looked at.
     */
    public static String reName(String fileName) {
        String name = fileName == null ? "" : fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return UUIDUtil.getUUID() + (dot >= 0 ? name.substring(dot) : "");
    }
}

/*
 * Enumerates upload targets; each constant carries a lowercase string value read through Lombok's
 * generated getValue.
 */
package com.lorvotix.cloud.common.enums;

import lombok.Getter;

/**
 * 上传类型
 *
 */
@Getter
public enum UploadTypeEnum {

    /**
     * 阿里云
     */
    ALIYUN("aliyun"),

    /**
     * MINIO
     */
    MINIO("minio"),

    /**
     * 本地
     */
    LOCAL("local");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final String value;

    UploadTypeEnum(String value) {
        this.value = value;
    }

}

/*
 * Describes one uploaded file: its ID, owning type, name, size, extension, local path, and visit
 * and thumbnail URLs. Lombok's @Data generates the accessors except setAffixId, which is written
 * by hand and carries the same custom deserializer annotation as its field.
 */
package com.lorvotix.cloud.common.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import lombok.Data;

/**
 * Text fields default to empty strings rather than null, and the size is kept as text, not as a
 * number.
 */
@Data
public class UploadDto {

    /**
     * 文件ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long affixId=null;

    /**
     * 文件所属类型
     */
    private String affixType="";

    /**
     * 文件名称
     */
    private String affixName="";

    /**
     * 文件大小
     */
    private String affixSize="";

    /**
     * 文件扩展名
     */
    private String affixExtension="";

    /**
     * 文件本地地址
     */
    private String affixLocalUrl="";

    /**
     * 访问文件地址
     */
    private String affixVisitUrl="";

    /**
     * 访问文件缩略图地址
     */
    private String affixThumbUrl="";


    /**
     * 文件ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setAffixId(Long affixId){
        this.affixId = affixId;
    }
}

/*
 * Carries one audit decision: the auditor, the next auditor, the audited source, a result and an
 * opinion. Lombok's @Data generates the accessors, equals, hashCode and toString. The three Long
 * IDs use custom Jackson serializer classes, and their hand-written setters replace Lombok's and
 * repeat the deserializer annotation.
 */
package com.lorvotix.cloud.common.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class AuditDto {
    /**
     * 审核人ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long auditUserId=null;

    /**
     * 审核人名称
     */
    private String auditUserName="";

    /**
     * 下次审核人ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long nextAuditUserId = null;

    /**
     * 审核来源ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long auditSourceId = null;

    /**
     * 审核结果
     */
    @NotEmpty(message = "请选择审核结果")
    private String auditResult="";

    /**
     * 审核意见
     */
    @NotEmpty(message = "请填写审核意见")
    @Length(max = 200,message = "审核意见超出最大长度限制")
    private String auditContent="";

    /**
     * 审核人ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setAuditUserId(Long auditUserId){
        this.auditUserId = auditUserId;
    }


    /**
     * 下次审核人ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setNextAuditUserId(Long nextAuditUserId){
        // Stored unchanged, null included.
        this.nextAuditUserId = nextAuditUserId;
    }

    /**
     * 审核来源ID
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setAuditSourceId(Long auditSourceId){
        this.auditSourceId = auditSourceId;
    }
}

/*
 * Carries a push request that names one message and the users who should receive it, plus who
 * triggered it and when. Bean Validation requires the message ID and the recipient list, and the
 * two Long IDs go through the project's own Jackson serializer pair.
 */
package com.lorvotix.cloud.admin.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 推送消息对象
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class MessagePushDto implements Serializable {

    /**
     * Validation rejects a missing ID, but only when the DTO is validated.
     */
    @NotNull(message = "消息ID不能为空")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long messageId = null;

    /**
     * Null fails validation but an empty list passes. The elements get neither a null check nor
     * the custom Long serializers.
     */
    @NotNull(message = "接收用户不能为空")
    private List<Long> receiveUserList = null;

    /**
     * Optional, with no validation constraint.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long operUser = null;

    /**
     * The same pattern is given twice: DateTimeFormat covers Spring form and query binding, and
     * JsonFormat covers JSON bodies.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime operTime = null;
}

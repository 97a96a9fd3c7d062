/*
 * JPA entity for the MSG_SEND_HIS table, keyed by HIS_ID, recording each message's purpose,
 * receiver number, content, sender and send time. Lombok adds the accessors, equals and hashCode.
 * The two Long IDs pass through the project's own Long JSON serializer and deserializer in both
 * directions. The send time goes through the jsr310 LocalDateTime serializers with the "yyyy-MM-dd
 * HH:mm:ss" pattern. String fields start as empty strings rather than null, while the ID, sender
 * and time start as null until set.
 */
package com.lorvotix.cloud.common.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 短信发送历史表Entity
 * @ClassName: MsgSendHis
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "MSG_SEND_HIS")
public class MsgSendHis implements Serializable {

  /**
   * Explicit stream version, so changing it stops instances serialized under the old value from
   * being read back.
   */
  private static final long serialVersionUID = -1860807842137638744L;
  /**
   * 历史ID
   */
  @Id
  @Column(name = "HIS_ID", nullable = false)
  @JsonDeserialize(using = LongJsonDeserializer.class)
  @JsonSerialize(using = LongJsonSerializer.class)
  private Long hisId = null;
  /**
   * 用途
   */
  @Column(name = "USE_FOR")
  private String useFor = "";
  /**
   * 接收手机号码
   */
  @Column(name = "RECEIVER_NO")
  private String receiverNo = "";
  /**
   * 内容
   */
  @Column(name = "CONTENT")
  private String content = "";
  /**
   * 发送人
   */
  @Column(name = "SEND_PERSON")
  @JsonDeserialize(using = LongJsonDeserializer.class)
  @JsonSerialize(using = LongJsonSerializer.class)
  private Long sendPerson = null;
  /**
   * 发送时间
   */
  @Column(name = "SEND_TIME")
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonDeserialize(using = LocalDateTimeDeserializer.class)
  @JsonSerialize(using = LocalDateTimeSerializer.class)
  private LocalDateTime sendTime = null;


}

/*
 * JPA entity for the VERIFY_TMP table, keyed by the pair verifyId and useFor through VerifyTmpPk,
 * whose fields must match these two in name and type. Each row holds a verification code and the
 * time it was entered. Lombok generates the accessors, equals/hashCode and both constructors.
 * Jackson writes and reads inputDatetime as "yyyy-MM-dd HH:mm:ss" text.
 */
package com.lorvotix.cloud.common.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.Serializable;
import java.time.LocalDateTime;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 短信验证码临时表Entity
 * @ClassName: VerifyTmp
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "VERIFY_TMP")
@IdClass( VerifyTmpPk.class)
public class VerifyTmp implements Serializable {

  /**
   * Keep this value when fields change, or VerifyTmp instances serialized earlier fail to
   * deserialize.
   */
  private static final long serialVersionUID = 5239457177784152194L;

  /**
   * 验证码ID
   */
  @Id
  @Column(name = "VERIFY_ID")
  private String verifyId = "";

  /**
   * 用途
   */
  @Id
  @Column(name = "USE_FOR")
  private String useFor = "";

  /**
   * 校验码
   */
  @Column(name = "VERIFY_CODE")
  private String verifyCode = "";

  /**
   * 录入日时
   */
  @Column(name = "INPUT_DATETIME")
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonDeserialize(using = LocalDateTimeDeserializer.class)
  @JsonSerialize(using = LocalDateTimeSerializer.class)
  private LocalDateTime inputDatetime = null;

}

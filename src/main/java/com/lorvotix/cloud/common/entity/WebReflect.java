/*
 * JPA entity for the WEB_REFLECT table, keyed by the triple id, requestUrl and requestMethod
 * through WebReflectPk. A row links a request URL and method to a control name, response URL,
 * reflect name and remark. All three key columns are declared non-nullable, and id starts as null,
 * so it must be set before the row is saved. In JSON, id goes through LongJsonSerializer and
 * LongJsonDeserializer.
 */
package com.lorvotix.cloud.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * URL对应控制名Entity
 * @ClassName: WebReflect
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "WEB_REFLECT")
@IdClass(WebReflectPk.class)
public class WebReflect implements Serializable {

  /**
   * Keep this value when fields change, or WebReflect instances serialized earlier fail to
   * deserialize.
   */
  private static final long serialVersionUID = 1723659627946792004L;
  /**
   * ID
   */
  @Id
  @Column(name = "ID", nullable = false)
  @JsonDeserialize(using = LongJsonDeserializer.class)
  @JsonSerialize(using = LongJsonSerializer.class)
  private Long id = null;
  /**
   * 请求URL
   */
  @Id
  @Column(name = "REQUEST_URL", nullable = false)
  private String requestUrl = "";
  /**
   * 请求方法
   */
  @Id
  @Column(name = "REQUEST_METHOD", nullable = false)
  private String requestMethod = "";
  /**
   * 控制名称
   */
  @Column(name = "CTRL_NAME")
  private String ctrlName = "";
  /**
   * 返回URL
   */
  @Column(name = "RESPONSE_URL")
  private String responseUrl = "";
  /**
   * 反控制名称
   */
  @Column(name = "REFLECT_NAME")
  private String reflectName = "";
  /**
   * 备注
   */
  @Column(name = "REMARK")
  private String remark = "";


}

/*
 * Holds an id, request URL and request method as one key value; Lombok's equality and hash use all
 * three fields.
 */
package com.lorvotix.cloud.common.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * URL对应控制名Entity主键
 * @ClassName: WebReflectPk
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WebReflectPk implements Serializable {

  private Long id = null;

  private String requestUrl = "";

  private String requestMethod = "";

}

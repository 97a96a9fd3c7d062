/*
 * JPA entity for the KEYTABLE table, with one row per KEYNAME holding a current value and a step.
 * Lombok adds the accessors. A new instance starts with a step of 1 and no value.
 */
package com.lorvotix.cloud.common.entity;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编号生成Entity
 * @ClassName: Keytable
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "KEYTABLE")
public class Keytable implements Serializable {

  /**
   * Fixed stream version, so serialized instances still read back after compatible field changes.
   */
  private static final long serialVersionUID = 5785841299336865991L;

  /**
   * 编号
   */
  @Id
  @Column(name = "KEYNAME")
  private String keyname;

  /**
   * 最大值
   */
  @Column(name = "KEYVALUE")
  private Integer keyvalue;

  /**
   * 步长
   */
  @Column(name = "STEPVALUE")
  private Integer stepvalue = 1;


}

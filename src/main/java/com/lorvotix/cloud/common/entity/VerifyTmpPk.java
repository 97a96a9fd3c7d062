/*
 * Key value pairing a verify ID with a purpose string, with both defaulting to empty strings.
 * Equality and hashing use both fields, and the hand-written versions take the place of Lombok's.
 */
package com.lorvotix.cloud.common.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 短信验证码临时表Entity主键
 * @ClassName: VerifyTmpPk
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class VerifyTmpPk implements Serializable {
  private static final long serialVersionUID = -7206390149065900811L;

  /**
   * 验证码ID
   */
  private String verifyId = "";

  /**
   * 用途
   */
  private String useFor = "";

  /**
   * Combines the fields with multiplier 31 and counts null as 0, so two nulls give 31*(31*1+0)+0 =
   * 961. It agrees with equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((useFor == null) ? 0 : useFor.hashCode());
    result = prime * result + ((verifyId == null) ? 0 : verifyId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes, so an instance of a subclass never equals a VerifyTmpPk.
    if (getClass() != obj.getClass())
      return false;
    VerifyTmpPk other = (VerifyTmpPk) obj;
    if (useFor == null) {
      if (other.useFor != null)
        return false;
    } else if (!useFor.equals(other.useFor))
      return false;
    if (verifyId == null) {
      return other.verifyId == null;
    } else return verifyId.equals(other.verifyId);
  }



}

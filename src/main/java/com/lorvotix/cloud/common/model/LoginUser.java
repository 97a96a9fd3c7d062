/*
 * Current user's id, name and role names; userRoles starts null rather than empty, so check it
 * before iterating.
 */
package com.lorvotix.cloud.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 当前登录用户
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginUser implements Serializable {

    private Long userId = null;

    private String userName = "";

    private List<String> userRoles = null;
}

/*
 * Response envelope of code, success flag, message and result, normally built through the
 * factories. Every success variant uses SUCCESS's code and true, with the message defaulting to
 * SUCCESS's message and the result to null. Every failure variant uses the given code with false,
 * and the message defaults to that code's own message. The no-arg constructor starts as a success
 * with an empty message.
 */
package com.lorvotix.cloud.common.model;

import com.lorvotix.cloud.common.enums.ResultCode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 接口返回结果
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReqResult implements Serializable {

    /**
     * 返回码
     */
    private int code = ResultCode.SUCCESS.getCode();

    /**
     * 是否成功
     */
    private Boolean success = true;

    /**
     * 返回信息
     */
    private String message = "";

    /**
     * 返回数据
     */
    private Object result = null;

    public static ReqResult success() {
        return success(ResultCode.SUCCESS.getMessage(), null);
    }

    /**
     * A String argument resolves to success(String) instead and becomes the message, not the
     * result.
     */
    public static ReqResult success(Object result) {
        return success(ResultCode.SUCCESS.getMessage(), result);
    }

    public static ReqResult success(String message) {
        return success(message, null);
    }

    public static ReqResult success(String message, Object result) {
        return new ReqResult(ResultCode.SUCCESS.getCode(), true, message, result);
    }

    public static ReqResult failure(ResultCode resultCode) {
        return failure(resultCode, resultCode.getMessage(), null);
    }

    public static ReqResult failure(ResultCode resultCode, String message) {
        return failure(resultCode, message, null);
    }

    /**
     * A String argument resolves to failure(ResultCode, String) instead, so it becomes the message
     * rather than the result.
     */
    public static ReqResult failure(ResultCode resultCode, Object result) {
        return failure(resultCode, resultCode.getMessage(), result);
    }

    public static ReqResult failure(ResultCode resultCode, String message, Object result) {
        return new ReqResult(resultCode.getCode(), false, message, result);
    }
}

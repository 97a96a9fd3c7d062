/*
 * Unchecked business error carrying a ResultCode, an optional message and an optional result
 * payload; the shorter constructors pass null for the missing parts.
 */
package com.lorvotix.cloud.common.exception;

import com.lorvotix.cloud.common.enums.ResultCode;

/**
 * 业务异常
 *
 */
public class ServiceException extends RuntimeException {

    private final ResultCode resultCode;

    /**
     * Being transient, the payload is dropped when the exception is Java-serialized.
     */
    private final transient Object result;

    public ServiceException(ResultCode resultCode) {
        this(resultCode, null, null);
    }

    public ServiceException(ResultCode resultCode, String message) {
        this(resultCode, message, null);
    }

    public ServiceException(ResultCode resultCode, String message, Object result) {
        super(message);
        this.resultCode = resultCode;
        this.result = result;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public Object getResult() {
        return result;
    }
}

/*
 * Turns exceptions thrown while handling web requests into AjaxResult bodies. Spring resolves the
 * handler whose declared type is closest to the thrown exception, so the Exception handler at the
 * end answers only what no other method matches. Each method logs the message, without a stack
 * trace, and then picks a ResultCode. Request-binding problems map to PARAM_ERROR; permission,
 * HTTP-method and media-type problems map to ACCESS_ERROR. A ServiceException keeps its own code.
 */
package com.lorvotix.cloud.extension.handler;

import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.StringsUtil;

import java.util.Objects;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Component;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理器
 */
@Component
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * 请求参数缺失或类型不匹配
     */
    @ExceptionHandler({
            // These three binding failures share one handler, and the framework's message goes
            // back to the client unchanged.
            MissingPathVariableException.class,
            MissingServletRequestParameterException.class,
            TypeMismatchException.class
    })
    public AjaxResult handleMethodMissingPathVariableException(Exception e) {
        log.error("请求参数异常,'{}'", e.getMessage());
        return AjaxResult.failure(ResultCode.PARAM_ERROR, e.getMessage());
    }

    /**
     * 校验参数
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public AjaxResult handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.error("参数校验失败,'{}'", e.getMessage());
        // The client gets the default message of the first field error, or of the first
        // object-level error when there is no field error.
        return AjaxResult.failure(ResultCode.PARAM_ERROR, Objects.requireNonNullElse(e.getBindingResult().getFieldError(), e.getBindingResult().getGlobalError()).getDefaultMessage());
    }

    /**
     * 访问权限异常
     */
    @ExceptionHandler(AccessDeniedException.class)
    public AjaxResult handleAccessDeniedException(AccessDeniedException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 权限校验失败'{}'", requestUri, e.getMessage());
        return AjaxResult.failure(ResultCode.ACCESS_ERROR, e.getMessage());
    }

    /**
     * 请求方式不支持
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public AjaxResult handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 不支持'{}'请求", requestUri, e.getMethod());
        // An unsupported HTTP method reuses ACCESS_ERROR, the same code as a permission failure,
        // and the media-type handler below does likewise.
        return AjaxResult.failure(ResultCode.ACCESS_ERROR, e.getMessage());
    }

    /**
     * Media Type 不支持
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public AjaxResult handleHttpRequestMediaTypeNotSupported(HttpMediaTypeNotSupportedException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 不支持'{}'请求", requestUri, e.getContentType());
        return AjaxResult.failure(ResultCode.ACCESS_ERROR, e.getMessage());
    }

    /**
     * 业务异常
     */
    @ExceptionHandler(ServiceException.class)
    public AjaxResult handleServiceException(ServiceException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 发生业务异常：'{}'", requestUri, e.getMessage());
        // With a non-empty message, the client gets the exception's code, message and payload;
        // otherwise only its code and payload are passed on.
        return StringsUtil.isNotEmpty(e.getMessage()) ?
                AjaxResult.failure(e.getResultCode(), e.getMessage(), e.getResult()) :
                AjaxResult.failure(e.getResultCode(), e.getResult());
    }

    /**
     * 系统异常
     */
    @ExceptionHandler(Exception.class)
    public AjaxResult handleSystemException(Exception e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 发生系统异常：'{}'", requestUri, e.getMessage());
        // The client sees only the generic SYSTEM_ERROR, while the cause's message goes to the
        // log.
        return AjaxResult.failure(ResultCode.SYSTEM_ERROR);
    }

}

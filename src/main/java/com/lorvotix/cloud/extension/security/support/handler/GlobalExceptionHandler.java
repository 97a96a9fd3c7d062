/*
 * Maps exceptions that escape controller methods to ReqResult failure bodies, which
 * @RestControllerAdvice writes as the response. Spring picks the handler that declares the closest
 * matching exception type, so the Exception handler at the end gets only what no other handler
 * covers. Every handler logs at error level, and most log the request URI. PARAM_ERROR covers
 * binding and validation; ACCESS_ERROR covers access, HTTP method and media-type problems;
 * AUTHORIZE_ERROR covers authentication. A ServiceException keeps its own code, and anything else
 * gets SYSTEM_ERROR.
 */
package com.lorvotix.cloud.extension.security.support.handler;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.model.ReqResult;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Component
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * 请求方法参数异常
     */
    @ExceptionHandler({
            // These are failures to bind a path variable or request parameter or to convert its
            // type. The framework's exception message is returned to the client unchanged.
            MissingPathVariableException.class,
            MissingServletRequestParameterException.class,
            TypeMismatchException.class
    })
    public ReqResult handleMethodMissingPathVariableException(Exception e) {
        log.error("请求参数异常,'{}'", e.getMessage());
        return ReqResult.failure(ResultCode.PARAM_ERROR, e.getMessage());
    }

    /**
     * 请求方法参数校验异常
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ReqResult handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.error("参数校验失败,'{}'", e.getMessage());

        // Only the first field error's default message is returned, or the first object-level
        // error's when the binding result holds no field error.
        return ReqResult
                .failure(
                        ResultCode.PARAM_ERROR,
                        Objects.requireNonNullElse(e.getBindingResult().getFieldError(), e.getBindingResult().getGlobalError())
                                .getDefaultMessage()
                );
    }


    /**
     * 权限校验失败
     */
    @ExceptionHandler(AccessDeniedException.class)
    public ReqResult handleAccessDeniedException(AccessDeniedException e, HttpServletRequest request) {
        // Unlike AuthExceptionHandler, this returns the exception's own message rather than a
        // fixed text.
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 权限校验失败'{}'", requestUri, e.getMessage());
        return ReqResult.failure(ResultCode.ACCESS_ERROR, e.getMessage());
    }

    /**
     * 请求方式不支持
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public ReqResult handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException e,
                                                         HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 不支持'{}'请求", requestUri, e.getMethod());
        // An unsupported HTTP method is reported as ACCESS_ERROR, not PARAM_ERROR. The log names
        // the rejected method, while the client gets the full exception message.
        return ReqResult.failure(ResultCode.ACCESS_ERROR, e.getMessage());
    }


    /**
     * 请求媒体类型不支持
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public ReqResult handleHttpRequestMediaTypeNotSupported(HttpMediaTypeNotSupportedException e,
                                                            HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        // getContentType gives the media type the request sent. The log records it here, where the
        // handler above records the HTTP method.
        log.error("请求地址：'{}', 不支持'{}'请求", requestUri, e.getContentType());
        return ReqResult.failure(ResultCode.ACCESS_ERROR, e.getMessage());
    }

    /**
     * 认证失败
     */
    @ExceptionHandler(AuthenticationException.class)
    public ReqResult handleAuthenticationException(AuthenticationException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 发生认证异常：'{}'", requestUri, e.getMessage());
        // Authentication failures raised inside the handler chain are reported as AUTHORIZE_ERROR
        // with the exception message, whereas AuthExceptionHandler answers them with ACCESS_ERROR
        // and a fixed text.
        return ReqResult.failure(ResultCode.AUTHORIZE_ERROR, e.getMessage());
    }

    /**
     * 业务异常
     */
    @ExceptionHandler(ServiceException.class)
    public ReqResult handleServiceException(ServiceException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        // 如果当前内容是空的，则取响应码的消息内容
        String errorMessage = ObjectUtils.isEmpty(e.getMessage()) ? e.getResultCode().getMessage() : e.getMessage();
        // For example, a ServiceException with a null or empty message logs and returns
        // e.getResultCode().getMessage(). Any payload from e.getResult() is carried along in the
        // body.
        log.error("请求地址：'{}', 发生业务异常：'{}'", requestUri, errorMessage);
        return ReqResult.failure(e.getResultCode(), errorMessage, e.getResult());
    }

    /**
     * 系统异常
     */
    @ExceptionHandler(Exception.class)
    public ReqResult handleSystemException(Exception e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        log.error("请求地址：'{}', 发生系统异常：'{}'", requestUri, e.getMessage());
        // Unexpected exceptions return only SYSTEM_ERROR with no message, so their details reach
        // the log but not the client.
        return ReqResult.failure(ResultCode.SYSTEM_ERROR);
    }

}

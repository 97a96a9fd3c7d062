/*
 * Decrypts, in place, the value returned by any method marked with DecryptMethod. The around
 * advice lets the method run, then walks its return value recursively. It unwraps a ReqResult
 * through its "result" field, a QueryResult through its "rows" field and a List element by
 * element, until it reaches plain objects. On those it overwrites each DecryptField-marked String
 * field with its SM4-CBC decryption, and the caller gets back that same instance.
 */
package com.lorvotix.cloud.extension.encrypt.storage.aspect;

import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.CryptoUtil;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.encrypt.storage.annotation.DecryptField;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 字段解密切面
 */
@Aspect
@Component
public class DecryptFieldAspect {

    private static final Logger log = LoggerFactory.getLogger(DecryptFieldAspect.class);

    //定义织入点
    @Pointcut("@annotation(com.lorvotix.cloud.extension.encrypt.storage.annotation.DecryptMethod)")
    public void pointcut() {
    }

    /**
     * 获取到响应后进行解密
     *
     * @param proceedingJoinPoint
     * @return
     */
    @Around("pointcut()")
    public Object around(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        Object responseObj = null;
        try {
            // Exceptions from the target method other than IllegalAccessException propagate
            // unchanged.
            responseObj = proceedingJoinPoint.proceed();
            handleDecrypt(responseObj, Objects.isNull(responseObj) ? null : responseObj.getClass());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("EncryptFieldAspect处理出现异常:{}", e.getMessage());
        }
        // If the walk throws IllegalAccessException midway, the error is only logged and the
        // object is returned decrypted as far as the walk got.
        return responseObj;
    }

    /**
     * 解密处理（递归）
     *
     * @param responseObj 响应结果
     */
    private void handleDecrypt(Object responseObj, Class<?> classes) throws IllegalAccessException {
        // This null check must come before the type tests, because callers pass a null class for a
        // null value and isAssignableFrom would throw on it.
        if (Objects.isNull(responseObj)) {
            return;
        }

        //如果是统一data直接取出继续解密
        if (ReqResult.class.isAssignableFrom(classes)) {
            Field[] responseFields = responseObj.getClass().getDeclaredFields();
            for (Field responseField : responseFields) {
                // Wrappers are unpacked by field name, and only fields declared directly on the
                // runtime class are searched; if no field matches, the wrapper is returned from
                // unchanged.
                if ("result".equals(responseField.getName())) {
                    ReflectionUtils.makeAccessible(responseField);
                    Object responseDataObject = responseField.get(responseObj);
                    handleDecrypt(responseDataObject, Objects.isNull(responseDataObject) ? null : responseDataObject.getClass());
                }
            }
            return;
        }

        //如果是分页数据直接取出继续解密
        if (QueryResult.class.isAssignableFrom(classes)) {
            Field[] resultFields = responseObj.getClass().getDeclaredFields();
            for (Field resultField : resultFields) {
                if ("rows".equals(resultField.getName())) {
                    ReflectionUtils.makeAccessible(resultField);
                    List<?> resultDataList = (List<?>) resultField.get(responseObj);
                    handleDecrypt(resultDataList, Objects.isNull(resultDataList) ? null : resultDataList.getClass());
                }
            }
            return;
        }

        //List直接取出继续解密
        if (List.class.isAssignableFrom(classes)) {
            List<?> resultDataList = (List<?>) responseObj;
            // A null or empty list ends the branch; null elements stop at the null check at the
            // top of the recursion.
            if (!CollectionUtils.isEmpty(resultDataList)) {
                for (Object dataObject : resultDataList) {
                    handleDecrypt(dataObject, Objects.isNull(dataObject) ? null : dataObject.getClass());
                }
            }
            return;
        }

        // This is reached only for objects that are not wrappers or lists, and it does not descend
        // into nested objects; only this object's own annotated fields change.
        for (Field field : responseObj.getClass().getDeclaredFields()) {
            // 检查该字段是否标记了@DecryptField注解
            if (!field.isAnnotationPresent(DecryptField.class)) {
                continue;
            }
            // 获取字段的当前值
            ReflectionUtils.makeAccessible(field);
            String encryptValue = (String) field.get(responseObj);

            // The field is overwritten in place, so anyone holding the returned object sees
            // plaintext, and running the walk a second time would decrypt plaintext.
            ReflectionUtils.setField(field, responseObj, CryptoUtil.sm4CbcDecrypt(encryptValue));
        }
    }
}

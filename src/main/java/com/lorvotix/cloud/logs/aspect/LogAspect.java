/*
 * Records one LogsOper row for each call to a method annotated with @Log, whether the call returns
 * or throws. Both advice methods pass into handleLog. It fills the row from the annotation, the
 * join point's signature, the current servlet request when there is one, and the outcome. It then
 * hands the row to AsyncManager as a task built by AsyncFactory.recordOper. Every JSON conversion
 * here applies SECRET_FILTER. Parameters, results and error messages are capped at MAX_LENGTH
 * characters through cut.
 */
package com.lorvotix.cloud.logs.aspect;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.filter.PropertyFilter;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.ip.IpUtil;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.logs.manager.AsyncManager;
import com.lorvotix.cloud.logs.manager.factory.AsyncFactory;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志切面：带 @Log 的方法返回或抛出异常后，记录一条 LogsOper
 */
@Aspect
@Component
public class LogAspect {

    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

    /**
     * 参数与返回值最多保留的字符数
     */
    private static final int MAX_LENGTH = 2000;

    /**
     * 不写入日志的口令类字段
     */
    private static final PropertyFilter SECRET_FILTER = (object, name, value) ->
            name == null || !(name.toLowerCase().contains("password") || name.toLowerCase().contains("pwd"));

    /**
     * Runs after a normal return, with the returned value bound as jsonResult. A void method gives
     * null here, so no result or failure text is derived from it.
     */
    @AfterReturning(pointcut = "@annotation(controllerLog)", returning = "jsonResult")
    public void doAfterReturning(JoinPoint joinPoint, Log controllerLog, Object jsonResult) {
        handleLog(joinPoint, controllerLog, null, jsonResult);
    }

    /**
     * The binding type Exception limits this advice to Exception subtypes, so an Error thrown by
     * the method produces no log row.
     */
    @AfterThrowing(value = "@annotation(controllerLog)", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, Log controllerLog, Exception e) {
        handleLog(joinPoint, controllerLog, e, null);
    }

    /**
     * Status starts as "0" and becomes "1" only on a failed ReqResult or a thrown exception. Any
     * failure while building or submitting the row is caught and logged, so the advised call's own
     * result or exception is never changed.
     */
    protected void handleLog(JoinPoint joinPoint, Log controllerLog, Exception e, Object jsonResult) {
        try {
            LogsOper oper = new LogsOper();
            oper.setTitle(controllerLog.title());
            oper.setBusinessType(controllerLog.businessType().getValue());
            oper.setOperatorType(controllerLog.operatorType().getValue());
            // Only the declaring type and the method name are kept, for example
            // "com.a.UserController.save()". Overloads therefore produce the same text.
            oper.setMethod(joinPoint.getSignature().getDeclaringTypeName() + "." + joinPoint.getSignature().getName() + "()");
            oper.setStatus("0");
            // With no current request, the request method, URL, IP, operator and parameters keep
            // their empty-string defaults.
            HttpServletRequest request = ServletUtil.getRequest();
            if (request != null) {
                oper.setRequestMethod(request.getMethod());
                oper.setOperUrl(request.getRequestURI());
                oper.setOperIp(IpUtil.getIpAddr(request));
                // When the attribute is absent or is not a LoginUser, operName stays "".
                Object user = request.getAttribute("CURRENT_USER");
                if (user instanceof LoginUser loginUser) {
                    oper.setOperName(loginUser.getUserName());
                }
                // A GET logs its query parameter map. Other verbs log the handler's arguments
                // instead, since their data is usually in the body.
                oper.setOperParam(cut("GET".equals(request.getMethod())
                        ? JSON.toJSONString(request.getParameterMap(), SECRET_FILTER)
                        : argsToString(joinPoint.getArgs())));
            }
            if (jsonResult != null) {
                oper.setJsonResult(cut(JSON.toJSONString(jsonResult, SECRET_FILTER)));
                // 返回失败结果（未抛异常）同样记为异常
                if (jsonResult instanceof ReqResult result && !Boolean.TRUE.equals(result.getSuccess())) {
                    oper.setStatus("1");
                    oper.setErrorMsg(cut(result.getMessage()));
                }
            }
            if (e != null) {
                oper.setStatus("1");
                // A message-less exception falls back to its class name, for example
                // "java.lang.NullPointerException".
                oper.setErrorMsg(cut(e.getMessage() == null ? e.getClass().getName() : e.getMessage()));
            }
            AsyncManager.me().execute(AsyncFactory.recordOper(oper));
        } catch (Exception exp) {
            log.error("操作日志记录异常:", exp);
        }
    }

    /**
     * Framework objects and nulls are dropped before serialisation. A single remaining argument is
     * written by itself, as {"a":1} rather than [{"a":1}]. When none remain, the result is "".
     */
    private String argsToString(Object[] args) {
        List<Object> params = new ArrayList<>();
        for (Object arg : args) {
            if (arg == null || arg instanceof ServletRequest || arg instanceof ServletResponse
                    || arg instanceof MultipartFile || arg instanceof BindingResult || arg instanceof LoginUser) {
                continue;
            }
            params.add(arg);
        }
        return params.isEmpty() ? "" : JSON.toJSONString(params.size() == 1 ? params.get(0) : params, SECRET_FILTER);
    }

    /**
     * Null becomes "", and longer text keeps its first 2000 characters, so a 2500-character string
     * loses its last 500.
     */
    private static String cut(String text) {
        if (text == null) {
            return "";
        }
        return text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
    }
}

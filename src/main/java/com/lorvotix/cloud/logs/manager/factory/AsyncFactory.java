/*
 * Builds TimerTask objects that write login and operation log rows when AsyncManager runs them.
 * recordLoginInfo reads the IP and User-Agent when it is called, so it needs the request thread.
 * Parsing, location lookup and the insert happen later in run. recordOper gets a row that is
 * already filled, and in run only adds the location and inserts it. Both tasks fetch their service
 * bean by name through SpringUtil when they run, and catch every exception so that a failed write
 * is only logged.
 */
package com.lorvotix.cloud.logs.manager.factory;

import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.SpringUtil;
import com.lorvotix.cloud.common.utils.ip.AddressUtil;
import com.lorvotix.cloud.common.utils.ip.IpUtil;
import com.lorvotix.cloud.logs.entity.LogsLogin;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.logs.service.LogsLoginService;
import com.lorvotix.cloud.logs.service.LogsOperService;

import eu.bitwalker.useragentutils.UserAgent;

import jakarta.servlet.http.HttpServletRequest;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步工厂：生成交给 AsyncManager 执行的日志任务
 */
public class AsyncFactory {

    private static final Logger log = LoggerFactory.getLogger(AsyncFactory.class);

    /**
     * This is a static factory, so no instance can be made.
     */
    private AsyncFactory() {
    }

    /**
     * 记录登录信息。请求中的 IP 与 User-Agent 在调用线程上读取，写库在后台线程上进行。
     *
     * @param username 用户名
     * @param status   状态
     * @param message  消息
     * @return 任务
     */
    public static TimerTask recordLoginInfo(final String username, final String status, final String message) {
        HttpServletRequest request = ServletUtil.getRequest();
        // Without a request the IP is "". This also skips the location lookup later.
        final String ip = request == null ? "" : IpUtil.getIpAddr(request);
        final String agent = request == null ? null : request.getHeader("User-Agent");
        return new TimerTask() {
            @Override
            public void run() {
                try {
                    // A null header is parsed as "", so the browser and OS lookups still get a
                    // UserAgent object.
                    UserAgent userAgent = UserAgent.parseUserAgentString(agent == null ? "" : agent);
                    LogsLogin logsLogin = new LogsLogin();
                    logsLogin.setUserName(username == null ? "" : username);
                    logsLogin.setIpaddr(ip);
                    logsLogin.setLoginLocation(ip.isEmpty() ? "" : AddressUtil.getRealAddressByIp(ip));
                    logsLogin.setBrowser(userAgent.getBrowser().getName());
                    logsLogin.setOs(userAgent.getOperatingSystem().getName());
                    // The status is stored exactly as given, and LogsLogin expects "0" or "1".
                    logsLogin.setStatus(status);
                    logsLogin.setMsg(message == null ? "" : message);
                    ((LogsLoginService) SpringUtil.getBean("LogsLoginService")).insertLoginLog(logsLogin);
                } catch (Exception e) {
                    log.error("登录日志记录失败", e);
                }
            }
        };
    }

    /**
     * 操作日志记录
     *
     * @param logsOper 操作日志信息
     * @return 任务
     */
    public static TimerTask recordOper(final LogsOper logsOper) {
        // The task changes the LogsOper it was given, by setting its location before the insert.
        return new TimerTask() {
            @Override
            public void run() {
                try {
                    String ip = logsOper.getOperIp();
                    // A null or empty IP skips the address lookup and stores "".
                    logsOper.setOperLocation(ip == null || ip.isEmpty() ? "" : AddressUtil.getRealAddressByIp(ip));
                    ((LogsOperService) SpringUtil.getBean("LogsOperService")).insertOperlog(logsOper);
                } catch (Exception e) {
                    log.error("操作日志记录失败", e);
                }
            }
        };
    }
}

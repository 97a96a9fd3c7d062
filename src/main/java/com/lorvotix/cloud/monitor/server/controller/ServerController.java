/*
 * Answers GET monitor/server/status by creating a fresh Server on every request, calling its
 * copyTo, and returning that object wrapped in a success ReqResult.
 */
package com.lorvotix.cloud.monitor.server.controller;

import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.monitor.server.entity.Server;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务器监控
 *
 */
@RestController
@RequestMapping("monitor/server")
public class ServerController {
    @GetMapping("status")
    public ReqResult getServerStatus() {
        Server server = new Server();
        server.copyTo();
        return ReqResult.success(server);
    }
}

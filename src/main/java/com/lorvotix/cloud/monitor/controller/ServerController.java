/*
 * GET monitor/server/status builds a fresh Server, calls copyTo on it and returns it wrapped in a
 * success AjaxResult.
 */
package com.lorvotix.cloud.monitor.controller;

import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.monitor.entity.Server;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("monitor/server")
public class ServerController {

    @GetMapping("status")
    public AjaxResult getServerStatus() {
        // A new instance is created for each request, so calls share no state.
        Server server = new Server();
        server.copyTo();
        return AjaxResult.success(server);
    }

}

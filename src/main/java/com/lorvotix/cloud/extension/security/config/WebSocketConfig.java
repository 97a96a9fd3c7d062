/*
 * Enables standard WebSocket endpoints and hands the host-info service to the tunnel endpoint
 * through a static field.
 */
package com.lorvotix.cloud.extension.security.config;

import com.lorvotix.cloud.devops.host.service.DevopsHostInfoService;
import com.lorvotix.cloud.devops.host.websocket.WebSocketTunnel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
public class WebSocketConfig {
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        // Registers @ServerEndpoint classes with the servlet container's WebSocket runtime.
        return new ServerEndpointExporter();
    }

    // 将服务注入到静态字段，供WebSocket端点使用
    @Autowired
    public void socketUserService(DevopsHostInfoService devopsHostInfoService) {
        // The container creates endpoint instances outside Spring, so they read this static field
        // instead; it stays null until this method runs at startup.
        WebSocketTunnel.devopsHostInfoService = devopsHostInfoService;
    }
}

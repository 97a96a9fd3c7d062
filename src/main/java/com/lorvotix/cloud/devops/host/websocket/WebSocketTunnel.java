/*
 * Bridges a browser Guacamole client and guacd over a WebSocket. onOpen checks the token query
 * parameter, loads an enabled host, opens a configured socket to guacd and starts a daemon thread
 * that relays guacd output to the browser. onMessage forwards browser instructions to guacd
 * through the tunnel writer. onClose, onError, a failed write or the end of the relay loop close
 * the tunnel. The tunnel field belongs to one connection's endpoint instance, while the services
 * and guacd address are static fields filled by Spring setters.
 */
package com.lorvotix.cloud.devops.host.websocket;

import com.lorvotix.cloud.admin.service.SysUserTokenService;
import com.lorvotix.cloud.common.utils.JwtUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.devops.host.entity.DevopsHostInfo;
import com.lorvotix.cloud.devops.host.enums.GuacamoleProtocolEnum;
import com.lorvotix.cloud.devops.host.enums.HostStatusEnum;
import com.lorvotix.cloud.devops.host.service.DevopsHostInfoService;

import jakarta.websocket.CloseReason;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.guacamole.GuacamoleClientException;
import org.apache.guacamole.GuacamoleException;
import org.apache.guacamole.GuacamoleResourceNotFoundException;
import org.apache.guacamole.GuacamoleSecurityException;
import org.apache.guacamole.GuacamoleUnauthorizedException;
import org.apache.guacamole.io.GuacamoleReader;
import org.apache.guacamole.io.GuacamoleWriter;
import org.apache.guacamole.net.GuacamoleSocket;
import org.apache.guacamole.net.GuacamoleTunnel;
import org.apache.guacamole.net.InetGuacamoleSocket;
import org.apache.guacamole.net.SSLGuacamoleSocket;
import org.apache.guacamole.net.SimpleGuacamoleTunnel;
import org.apache.guacamole.protocol.ConfiguredGuacamoleSocket;
import org.apache.guacamole.protocol.GuacamoleClientInformation;
import org.apache.guacamole.protocol.GuacamoleConfiguration;
import org.apache.guacamole.protocol.GuacamoleInstruction;
import org.apache.guacamole.protocol.GuacamoleStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 远程会话隧道：浏览器的 Guacamole 客户端（guacamole-common-js WebSocketTunnel，子协议 guacamole）
 * 以 ws://.../devops/host/tunnel?access_token=..&id=主机ID[&width=&height=&dpi=] 连接；隧道校验令牌、
 * 查找并检查主机，按主机设置经 guacd 建立连接，随后双向转发 Guacamole 指令，任一端关闭即结束。
 * 只用 guacamole-common 的 net/protocol/io 类（其 javax WebSocket 端点不能用于 jakarta 容器）。
 */
@Component
@ServerEndpoint(value = "/devops/host/tunnel", subprotocols = "guacamole")
public class WebSocketTunnel {

    private static final Logger log = LoggerFactory.getLogger(WebSocketTunnel.class);

    /**
     * Guacamole 内部指令（空操作码），隧道 UUID 与 ping 经它传递
     */
    private static final String INTERNAL_OPCODE = "";

    /**
     * findHost calls this static reference directly, so it has to be assigned before the first
     * connection opens.
     */
    public static DevopsHostInfoService devopsHostInfoService;

    private static SysUserTokenService sysUserTokenService;

    private static String guacdHost;

    private static int guacdPort;

    private GuacamoleTunnel tunnel;

    /**
     * Spring injects into the component, and the value is copied into a static field so that
     * endpoint instances created by the WebSocket container can reach it.
     */
    @Autowired
    public void setSysUserTokenService(SysUserTokenService sysUserTokenService) {
        WebSocketTunnel.sysUserTokenService = sysUserTokenService;
    }

    @Value("${devops.guacd.host:127.0.0.1}")
    public void setGuacdHost(String guacdHost) {
        WebSocketTunnel.guacdHost = guacdHost;
    }

    @Value("${devops.guacd.port:4822}")
    public void setGuacdPort(int guacdPort) {
        WebSocketTunnel.guacdPort = guacdPort;
    }

    @OnOpen
    public void onOpen(Session session) {
        Map<String, List<String>> params = session.getRequestParameterMap();
        try {
            // The token is checked first, so an invalid token is refused with the unauthorized
            // status before any host lookup runs.
            checkToken(param(params, "access_token"));
            DevopsHostInfo host = findHost(param(params, "id"));
            GuacamoleClientInformation info = new GuacamoleClientInformation();
            // Each size keeps the library default when its parameter is missing or is not 1 to 5
            // digits.
            info.setOptimalScreenWidth(intParam(params, "width", info.getOptimalScreenWidth()));
            info.setOptimalScreenHeight(intParam(params, "height", info.getOptimalScreenHeight()));
            info.setOptimalResolution(intParam(params, "dpi", info.getOptimalResolution()));
            // Only the value ssl selects a TLS socket to guacd; none, empty or anything else
            // connects over plain TCP.
            GuacamoleSocket socket = "ssl".equals(host.getGuacdEncryption())
                    ? new SSLGuacamoleSocket(guacdHost, guacdPort) : new InetGuacamoleSocket(guacdHost, guacdPort);
            // The guacd handshake runs here, so a failure to reach or configure guacd surfaces as
            // a GuacamoleException and is reported through closeSession like a failed check.
            this.tunnel = new SimpleGuacamoleTunnel(new ConfiguredGuacamoleSocket(socket, configuration(host), info));
        } catch (GuacamoleException e) {
            log.info("tunnel refused: {}", e.getMessage());
            // tunnel stays null after a refusal, which makes onMessage ignore anything the client
            // still sends.
            closeSession(session, e.getStatus(), e.getMessage());
            return;
        }
        // 客户端先收到隧道 UUID，随后是 guacd 的指令
        send(session, new GuacamoleInstruction(INTERNAL_OPCODE, this.tunnel.getUUID().toString()).toString());
        // A separate thread is needed because reader.read() blocks; making it a daemon keeps it
        // from holding the JVM open.
        Thread reader = new Thread(() -> relay(session), "guacamole-tunnel-" + this.tunnel.getUUID());
        reader.setDaemon(true);
        reader.start();
    }

    @OnMessage
    public void onMessage(Session session, String message) {
        // Messages that arrive before the tunnel exists or after it has closed are dropped.
        if (this.tunnel == null || !this.tunnel.isOpen()) {
            return;
        }
        // 内部指令不转发给 guacd；ping 原样回给客户端
        if (message.startsWith("0.,")) {
            // Only ping is echoed back; any other internal instruction from the client is dropped.
            if (message.startsWith("0.,4.ping,")) {
                send(session, message);
            }
            return;
        }
        // releaseWriter in finally frees the writer even when the write fails.
        GuacamoleWriter writer = this.tunnel.acquireWriter();
        try {
            writer.write(message.toCharArray());
        } catch (GuacamoleException e) {
            log.debug("write to guacd failed: {}", e.getMessage());
            // Only the tunnel is closed here; the WebSocket is closed by the relay thread once its
            // read stops.
            closeTunnel();
        } finally {
            this.tunnel.releaseWriter();
        }
    }

    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        // Closing the tunnel ends the relay thread, whose loop also stops once session.isOpen() is
        // false.
        closeTunnel();
    }

    @OnError
    public void onError(Session session, Throwable throwable) {
        log.debug("tunnel error: {}", throwable.getMessage());
        closeTunnel();
    }

    /**
     * guacd -> 浏览器：读到流结束（guacd 关闭）后关闭 WebSocket
     */
    private void relay(Session session) {
        GuacamoleReader reader = this.tunnel.acquireReader();
        GuacamoleStatus status = GuacamoleStatus.SUCCESS;
        String message = "";
        try {
            // Instructions are batched and sent when the reader has nothing more buffered or the
            // batch reaches 8192 characters, so a burst of small instructions leaves as a single
            // WebSocket message.
            StringBuilder buffer = new StringBuilder(8192);
            char[] chars;
            // read returns null when guacd ends the stream, which finishes the relay with SUCCESS.
            while (session.isOpen() && (chars = reader.read()) != null) {
                buffer.append(chars);
                if (!reader.available() || buffer.length() >= 8192) {
                    send(session, buffer.toString());
                    buffer.setLength(0);
                }
            }
        } catch (GuacamoleException e) {
            // The exception's Guacamole status is kept so the client gets a matching error
            // instruction and close code.
            status = e.getStatus();
            message = e.getMessage();
        } finally {
            // The reader is released and the tunnel closed before the WebSocket is closed, so a
            // later onClose finds the tunnel already shut.
            this.tunnel.releaseReader();
            closeTunnel();
        }
        closeSession(session, status, message);
    }

    /**
     * 与 JwtAuthenticationFilter 相同的校验：令牌须在 sys_user_token 中且 JWT 有效
     */
    private static void checkToken(String token) throws GuacamoleException {
        // Both checks must pass: the token must be on record in the token service and
        // JwtUtil.verifyToken must not throw; any runtime failure counts as unauthorized.
        if (StringsUtil.isEmpty(token) || sysUserTokenService.findByAccessToken(token) == null) {
            throw new GuacamoleUnauthorizedException("invalid access token");
        }
        try {
            JwtUtil.verifyToken(token);
        } catch (RuntimeException e) {
            throw new GuacamoleUnauthorizedException("invalid access token");
        }
    }

    private static DevopsHostInfo findHost(String id) throws GuacamoleException {
        DevopsHostInfo host = null;
        try {
            // A non-numeric id such as abc becomes a client error, while an empty or missing id
            // becomes host not found.
            host = StringsUtil.isEmpty(id) ? null : devopsHostInfoService.findByPk(DevopsHostInfo.class, Long.valueOf(id));
        } catch (NumberFormatException e) {
            throw new GuacamoleClientException("invalid host id");
        }
        if (host == null) {
            throw new GuacamoleResourceNotFoundException("host not found");
        }
        // A host whose status is not the enabled value is refused even when the token is valid.
        if (!HostStatusEnum.ENABLED.getValue().equals(host.getStatus())) {
            throw new GuacamoleSecurityException("host disabled");
        }
        return host;
    }

    /**
     * 主机设置 -> guacd 连接参数（参数名为 guacd 各协议的参数名）
     */
    private static GuacamoleConfiguration configuration(DevopsHostInfo host) {
        GuacamoleConfiguration config = new GuacamoleConfiguration();
        // The stored protocol string goes to guacd unchanged, so it has to be a protocol name
        // guacd accepts.
        config.setProtocol(host.getProtocol());
        setParameter(config, "hostname", host.getHostname());
        setParameter(config, "port", host.getPort() == null ? null : host.getPort().toString());
        // Kubernetes sends pod and TLS parameters but no username or password. VNC sends a
        // password without a username. RDP also adds ignore-cert, and other protocols send both
        // username and password.
        if (GuacamoleProtocolEnum.KUBERNETES.getValue().equals(host.getProtocol())) {
            setParameter(config, "namespace", host.getNamespace());
            setParameter(config, "pod", host.getPod());
            setParameter(config, "container", host.getContainer());
            setParameter(config, "exec-command", host.getExecCommand());
            setParameter(config, "use-ssl", host.getUseSsl());
            setParameter(config, "ignore-cert", host.getIgnoreCert());
            setParameter(config, "ca-cert", host.getCaCert());
            setParameter(config, "client-cert", host.getClientCert());
            setParameter(config, "client-key", host.getClientKey());
        } else {
            if (!GuacamoleProtocolEnum.VNC.getValue().equals(host.getProtocol())) {
                setParameter(config, "username", host.getUsername());
            }
            setParameter(config, "password", host.getPassword());
            if (GuacamoleProtocolEnum.RDP.getValue().equals(host.getProtocol())) {
                setParameter(config, "ignore-cert", host.getIgnoreCert());
            }
        }
        return config;
    }

    private static void setParameter(GuacamoleConfiguration config, String name, String value) {
        // Null or empty values are left unset, so guacd falls back to its own default for that
        // parameter.
        if (StringsUtil.isNotEmpty(value)) {
            config.setParameter(name, value);
        }
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        // Only the first value of a repeated query parameter is used; a missing parameter yields
        // null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> params, String name, int defaultValue) {
        String value = param(params, name);
        // At most five digits are accepted, so a signed value or one like 123456 falls back to the
        // default and parseInt cannot overflow.
        return value != null && value.matches("\\d{1,5}") ? Integer.parseInt(value) : defaultValue;
    }

    /**
     * 读线程与 onMessage 都会发送，发送需串行
     */
    private static void send(Session session, String text) {
        // Locking on the Session keeps the relay thread and the container thread from sending at
        // the same time on the basic remote; closeSession takes the same lock.
        synchronized (session) {
            try {
                if (session.isOpen()) {
                    session.getBasicRemote().sendText(text);
                }
            } catch (IOException e) {
                log.debug("send to client failed: {}", e.getMessage());
            }
        }
    }

    /**
     * 拒绝或结束时先发 error 指令（非正常结束时），再以 Guacamole 状态对应的 WebSocket 代码关闭
     */
    private static void closeSession(Session session, GuacamoleStatus status, String message) {
        // A SUCCESS status closes without an error instruction.
        if (status != GuacamoleStatus.SUCCESS) {
            send(session, new GuacamoleInstruction("error", String.valueOf(message),
                    Integer.toString(status.getGuacamoleStatusCode())).toString());
        }
        synchronized (session) {
            try {
                if (session.isOpen()) {
                    // The close code comes from the status's WebSocket code, and the reason text
                    // is its numeric Guacamole status code.
                    session.close(new CloseReason(CloseReason.CloseCodes.getCloseCode(status.getWebSocketCode()),
                            Integer.toString(status.getGuacamoleStatusCode())));
                }
            } catch (IOException e) {
                log.debug("close failed: {}", e.getMessage());
            }
        }
    }

    private void closeTunnel() {
        try {
            // This runs from onClose, onError, a failed write and the relay thread; the isOpen
            // check skips a tunnel that is already closed.
            if (this.tunnel != null && this.tunnel.isOpen()) {
                this.tunnel.close();
            }
        } catch (GuacamoleException e) {
            log.debug("close tunnel failed: {}", e.getMessage());
        }
    }
}

/*
 * Checks host records through the /devops/host/info routes and the WebSocket tunnel at
 * /devops/host/tunnel, which relays Guacamole protocol text between a client and a guacd process.
 * signIn takes a fresh admin token before each test. On its first call only, it also starts the
 * Python guacd script on the configured port and collects its output lines in a shared log, so
 * tunnel tests can assert what guacd was asked to do. newHost names each host from a per-instance
 * tag and the protocol so listPage can find it again. The Client endpoint queues text frames and
 * completes a future on close, and next polls that queue with a timeout.
 */
package com.lorvotix.cloud.devops;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.ApiTestBase;
import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.CloseReason;
import jakarta.websocket.ContainerProvider;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.server.LocalServerPort;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Hosts (/devops/host/info/*) and the Guacamole WebSocket tunnel against the guacd stand-in
 * (stubs/guacd/guacd.py, started here on devops.guacd.port).
 */
class HostTunnelTest extends ApiTestBase {

    /**
     * Static because JUnit builds a new instance for each test. The process is started once across
     * them and stopped in stopGuacd.
     */
    private static Process guacd;
    /**
     * Written by the reader thread and read by test threads, so a copy-on-write list avoids
     * concurrent modification.
     */
    private static final List<String> GUACD_LOG = new CopyOnWriteArrayList<>();

    @LocalServerPort
    private int port;

    @Value("${devops.guacd.port}")
    private int guacdPort;

    private String token;
    /**
     * Base-36 nanoTime makes host names differ between runs and between tests, since each test
     * gets a new instance.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    @BeforeEach
    void signIn() throws Exception {
        token = adminToken();
        // Only the first test to run starts guacd.
        if (guacd == null) {
            // stderr is merged into stdout so one reader thread drains all output. An undrained
            // child process can block on a full pipe.
            guacd = new ProcessBuilder("python3", "stubs/guacd/guacd.py", "--port", Integer.toString(guacdPort))
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(guacd.getInputStream()));
            CountDownLatch up = new CountDownLatch(1);
            // The latch counts down on the first line, whatever it says. The assertion then
            // requires that line to mention listening.
            Thread reader = new Thread(() -> out.lines().forEach(line -> {
                GUACD_LOG.add(line);
                up.countDown();
            }));
            // A daemon thread, so the endless read of guacd's output doesn't keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Fails after 10 seconds if guacd prints nothing, showing the collected log as the
            // failure message.
            assertTrue(up.await(10, TimeUnit.SECONDS) && GUACD_LOG.get(0).contains("listening"), GUACD_LOG.toString());
        }
    }

    @AfterAll
    static void stopGuacd() {
        if (guacd != null) {
            guacd.destroy();
        }
    }

    /** Inserts a host and answers it as listed (the insert route answers no id). */
    private JSONObject newHost(String protocol, Map<String, Object> extra) {
        // Map.of answers an immutable map, so it is copied into a HashMap before putAll adds or
        // overrides fields from extra.
        Map<String, Object> host = new HashMap<>(Map.of("name", "h" + tag + protocol, "protocol", protocol,
                "hostname", "10.0.0.5", "port", 22, "username", "root", "password", "secret"));
        host.putAll(extra);
        ok(post("/devops/host/info/insert", host, token));
        // The name is unique to this instance and protocol, so exactly one row is expected.
        JSONArray rows = ok(get("/devops/host/info/listPage?name=h" + tag + protocol, token)).getJSONObject("result").getJSONArray("rows");
        assertEquals(1, rows.size());
        return rows.getJSONObject(0);
    }

    private JSONObject detail(String id) {
        return ok(get("/devops/host/info/detail/" + id, token)).getJSONObject("result");
    }

    @Test
    void insertFillsDefaultsByProtocol() {
        JSONObject ssh = newHost("ssh", Map.of("namespace", "ns"));
        // Insert fills status 1, guacdEncryption none and ignoreCert false. For ssh it keeps
        // username and drops namespace; for kubernetes it drops username and keeps namespace and
        // useSsl.
        assertEquals("1", ssh.getString("status"));
        assertEquals("none", ssh.getString("guacdEncryption"));
        assertEquals("false", ssh.getString("ignoreCert"));
        assertEquals("root", ssh.getString("username"));
        assertNull(ssh.getString("namespace"));
        JSONObject k8s = newHost("kubernetes", Map.of("namespace", "ns", "useSsl", "true"));
        assertNull(k8s.getString("username"));
        assertEquals("ns", k8s.getString("namespace"));
        assertEquals("true", k8s.getString("useSsl"));
    }

    @Test
    void listPageWithoutFilterListsAll() {
        newHost("ssh", Map.of());
        newHost("vnc", Map.of());
        // A large page, so the new hosts show up alongside whatever hosts already exist.
        String all = ok(get("/devops/host/info/listPage?pageSize=1000", token)).getJSONObject("result").getString("rows");
        assertTrue(all.contains("h" + tag + "ssh") && all.contains("h" + tag + "vnc"), all);
        String vnc = ok(get("/devops/host/info/listPage?pageSize=1000&protocol=vnc", token)).getJSONObject("result").getString("rows");
        // The protocol filter excludes the ssh host.
        assertFalse(vnc.contains("h" + tag + "ssh"));
    }

    @Test
    void updateKeepsCreationAndStatus() {
        JSONObject host = newHost("rdp", Map.of());
        // The update body leaves out status and createTime, so the assertions show that both stay
        // as stored.
        Map<String, Object> body = new HashMap<>(Map.of("id", host.getString("id"), "name", "renamed" + tag,
                "protocol", "rdp", "hostname", "10.0.0.6"));
        ok(post("/devops/host/info/update", body, token));
        JSONObject after = detail(host.getString("id"));
        assertEquals("renamed" + tag, after.getString("name"));
        assertEquals(host.getString("createTime"), after.getString("createTime"));
        assertEquals("1", after.getString("status"));
        // Id 1 is expected to match no host, so this update fails.
        assertFalse(post("/devops/host/info/update", Map.of("id", "1", "name", "x", "protocol", "ssh"), token).getBooleanValue("success"));
    }

    @Test
    void disableEnableAndDelete() {
        String id = newHost("telnet", Map.of()).getString("id");
        ok(post("/devops/host/info/disable/" + id, null, token));
        assertEquals("0", detail(id).getString("status"));
        ok(post("/devops/host/info/enable/" + id, null, token));
        assertEquals("1", detail(id).getString("status"));
        ok(post("/devops/host/info/delete/" + id, null, token));
        assertFalse(get("/devops/host/info/detail/" + id, token).getBooleanValue("success"));
        // A second delete fails because the host is already gone.
        assertFalse(post("/devops/host/info/delete/" + id, null, token).getBooleanValue("success"));
    }

    /** A Guacamole WebSocket client: collects text messages and the close reason. */
    private static class Client extends Endpoint {
        /**
         * Filled on the container's message thread and drained by next on the test thread.
         */
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final CompletableFuture<CloseReason> closed = new CompletableFuture<>();

        @Override
        public void onOpen(Session session, EndpointConfig config) {
            // The cast picks the Whole handler, so each complete text message is queued once.
            session.addMessageHandler(String.class, (MessageHandler.Whole<String>) messages::add);
        }

        @Override
        public void onClose(Session session, CloseReason closeReason) {
            closed.complete(closeReason);
        }
    }

    private Session open(Client client, String query) throws Exception {
        // Offers the guacamole subprotocol; the relay test checks that the server picks it.
        ClientEndpointConfig config = ClientEndpointConfig.Builder.create().preferredSubprotocols(List.of("guacamole")).build();
        // The token and the host id travel as query parameters rather than headers.
        return ContainerProvider.getWebSocketContainer().connectToServer(client, config,
                URI.create("ws://localhost:" + port + "/devops/host/tunnel?" + query));
    }

    private String next(Client client) throws InterruptedException {
        // Answers null after 10 seconds without a message, which then fails the assertion it
        // feeds.
        return client.messages.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void tunnelRelaysBetweenClientAndGuacd() throws Exception {
        String id = newHost("ssh", Map.of()).getString("id");
        Client client = new Client();
        Session session = open(client, "access_token=" + token + "&id=" + id + "&width=800&height=600");
        assertEquals("guacamole", session.getNegotiatedSubprotocol());
        // Guacamole elements are written as length, dot, value. The first instruction has an empty
        // opcode and a 36-character element of hex digits and dashes, the UUID form.
        assertTrue(next(client).matches("0\\.,36\\.[0-9a-f-]{36};"));
        // guacd's sync instruction follows.
        assertEquals("4.sync,1.0;", next(client));
        // Text sent by the client reaches guacd, which echoes it back unchanged.
        session.getBasicRemote().sendText("3.key,2.65,1.1;");
        assertEquals("3.key,2.65,1.1;", next(client));
        // An instruction with an empty opcode is relayed and echoed the same way.
        session.getBasicRemote().sendText("0.,4.ping,3.123;");
        assertEquals("0.,4.ping,3.123;", next(client));
        // disconnect ends the session, and close code 1000 is the WebSocket normal closure.
        session.getBasicRemote().sendText("10.disconnect;");
        assertEquals(1000, client.closed.get(10, TimeUnit.SECONDS).getCloseCode().getCode());
        // The guacd log records the handshake the tunnel made: the host's protocol, the width and
        // height from the query with 96 as the third value, and the host's stored connection
        // fields.
        assertTrue(GUACD_LOG.contains("select ssh"), GUACD_LOG.toString());
        assertTrue(GUACD_LOG.contains("size 800,600,96"), GUACD_LOG.toString());
        assertTrue(GUACD_LOG.contains("connect hostname=10.0.0.5 port=22 username=root password=secret"), GUACD_LOG.toString());
    }

    @Test
    void tunnelRefusesDisabledOrUnknownHostAndBadToken() throws Exception {
        String id = newHost("vnc", Map.of()).getString("id");
        ok(post("/devops/host/info/disable/" + id, null, token));
        // Keys are query strings and values are the expected close reason phrases: one for the
        // disabled host and one for id 1, which is expected to match no host.
        Map<String, String> refused = Map.of("access_token=" + token + "&id=" + id, "771",
                "access_token=" + token + "&id=1", "516");
        for (Map.Entry<String, String> e : refused.entrySet()) {
            Client client = new Client();
            open(client, e.getKey());
            // Each refusal arrives as a Guacamole error instruction before the close.
            assertTrue(next(client).startsWith("5.error,"));
            assertEquals(e.getValue(), client.closed.get(10, TimeUnit.SECONDS).getReasonPhrase());
        }
        // With no token, or a bad one, connectToServer throws instead of opening a session.
        assertThrows(Exception.class, () -> open(new Client(), "id=" + id));
        assertThrows(Exception.class, () -> open(new Client(), "access_token=bad&id=" + id));
    }
}

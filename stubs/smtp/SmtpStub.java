/*
 * Stand-in for the mail (SMTP) server that common.utils.EmailUtil sends through (spring.mail.*).
 * It accepts every message without authentication and keeps it, so that a tester can read the
 * code of a mail-code message (GET /api/captcha/email/...).
 *
 * Start:  java stubs/smtp/SmtpStub.java [smtpPort] [httpPort]   (defaults 2525 and 19087, on 127.0.0.1)
 * The app points at it with spring.mail.host=127.0.0.1, spring.mail.port=2525.
 * Read:   GET http://127.0.0.1:19087/messages[?to=user@example.com]
 *         -> [{"time":..,"from":..,"to":..,"subject":..,"code":..,"text":..}, ...]   (oldest first;
 *         "text" is the decoded body, "code" the text of its first element that is 4 to 8 letters
 *         or digits, as in the code mail, else the first 6-digit number in it)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmtpStub {

    private static final List<Map<String, String>> MESSAGES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int smtpPort = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 19087;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/messages", SmtpStub::messages);
        http.start();
        ServerSocket smtp = new ServerSocket(smtpPort, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SMTP stand-in on 127.0.0.1:" + smtpPort + ", inbox on http://127.0.0.1:" + httpPort + "/messages");
        while (true) {
            Socket socket = smtp.accept();
            new Thread(() -> session(socket)).start();
        }
    }

    private static void session(Socket socket) {
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            String from = "";
            List<String> to = new ArrayList<>();
            say(out, "220 localhost SMTP stand-in");
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("EHLO")) {
                    say(out, "250-localhost");
                    say(out, "250-8BITMIME");
                    say(out, "250 SMTPUTF8");
                } else if (cmd.startsWith("HELO")) {
                    say(out, "250 localhost");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = address(line.substring(10));
                    to.clear();
                    say(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    to.add(address(line.substring(8)));
                    say(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    say(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    // If the connection closes before the lone "." line, the lines read so far are
                    // still stored. An SMTP server does not deliver a message whose data was not
                    // ended by <CRLF>.<CRLF>.
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    store(from, String.join(",", to), data.toString());
                    say(out, "250 OK queued");
                } else if (cmd.equals("QUIT")) {
                    say(out, "221 Bye");
                    return;
                } else if (cmd.startsWith("RSET")) {
                    from = "";
                    to.clear();
                    say(out, "250 OK");
                } else {
                    say(out, "250 OK");
                }
            }
        } catch (IOException e) {
            System.out.println("SMTP session ended: " + e.getMessage());
        }
    }

    private static void say(PrintWriter out, String reply) {
        out.print(reply + "\r\n");
        out.flush();
    }

    private static String address(String arg) {
        Matcher m = Pattern.compile("<([^>]*)>").matcher(arg);
        return m.find() ? m.group(1) : arg.trim();
    }

    private static void store(String from, String to, String raw) {
        String text = decodePart(raw);
        // the code: an element whose whole text is 4 to 8 letters or digits, else a 6-digit number
        Matcher m = Pattern.compile(">\\s*([0-9A-Za-z]{4,8})\\s*<").matcher(text);
        if (!m.find()) {
            m = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])").matcher(text.replaceAll("\\S+@\\S+", " "));
        }
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("time", LocalDateTime.now().toString());
        msg.put("from", from);
        msg.put("to", to);
        msg.put("subject", decodeWords(header(raw, "Subject")));
        msg.put("code", m.find(0) ? m.group(1) : "");
        msg.put("text", text);
        synchronized (MESSAGES) {
            MESSAGES.add(msg);
        }
        System.out.println("Mail to " + to + " subject " + msg.get("subject") + " code " + msg.get("code"));
    }

    /** Decodes a MIME entity: multipart bodies part by part, base64 and quoted-printable leaves. */
    private static String decodePart(String entity) {
        int split = entity.indexOf("\r\n\r\n");
        String headers = split < 0 ? entity : entity.substring(0, split);
        String body = split < 0 ? "" : entity.substring(split + 4);
        String type = header(headers, "Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";\\s]+)\"?", Pattern.CASE_INSENSITIVE).matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            StringBuilder text = new StringBuilder();
            String[] parts = body.split("--" + Pattern.quote(b.group(1)));
            for (int i = 1; i < parts.length; i++) {
                if (!parts[i].startsWith("--")) {
                    text.append(decodePart(parts[i].replaceFirst("^\r\n", "")));
                }
            }
            return text.toString();
        }
        Matcher c = Pattern.compile("charset=\"?([^\";\\s]+)\"?", Pattern.CASE_INSENSITIVE).matcher(type);
        Charset charset = c.find() ? Charset.forName(c.group(1)) : StandardCharsets.UTF_8;
        String encoding = header(headers, "Content-Transfer-Encoding").toLowerCase();
        byte[] bytes;
        if (encoding.equals("base64")) {
            bytes = Base64.getMimeDecoder().decode(body.trim());
        } else if (encoding.equals("quoted-printable")) {
            bytes = quotedPrintable(body.replace("=\r\n", ""), false);
        } else {
            bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        }
        return new String(bytes, charset);
    }

    private static String header(String headers, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":\\s*(.*(?:\r\n[ \t].*)*)").matcher(headers);
        return m.find() ? m.group(1).replaceAll("\r\n[ \t]+", " ").trim() : "";
    }

    /** Decodes RFC 2047 words (=?charset?B|Q?text?=). */
    private static String decodeWords(String value) {
        Matcher m = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=\\s*").matcher(value);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find()) {
            out.append(value, last, m.start());
            byte[] bytes = m.group(2).equalsIgnoreCase("B") ? Base64.getDecoder().decode(m.group(3))
                    : quotedPrintable(m.group(3), true);
            out.append(new String(bytes, Charset.forName(m.group(1))));
            last = m.end();
        }
        return out.append(value.substring(last)).toString();
    }

    private static byte[] quotedPrintable(String text, boolean underscoreIsSpace) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '=' && i + 2 < text.length()) {
                try {
                    out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (RuntimeException e) {
                    // a lone "=" stays as it is
                }
            }
            out.write(underscoreIsSpace && ch == '_' ? ' ' : ch);
        }
        return out.toByteArray();
    }

    private static void messages(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String to = query != null && query.startsWith("to=") ? URLDecoder.decode(query.substring(3), StandardCharsets.UTF_8) : null;
        StringBuilder json = new StringBuilder("[");
        synchronized (MESSAGES) {
            for (Map<String, String> msg : MESSAGES) {
                if (to != null && !msg.get("to").contains(to)) {
                    continue;
                }
                json.append(json.length() > 1 ? "," : "").append('{');
                int i = 0;
                for (Map.Entry<String, String> e : msg.entrySet()) {
                    json.append(i++ > 0 ? "," : "").append('"').append(e.getKey()).append("\":\"")
                            .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")
                                    .replace("\r", "\\r").replace("\n", "\\n")).append('"');
                }
                json.append('}');
            }
        }
        byte[] bytes = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

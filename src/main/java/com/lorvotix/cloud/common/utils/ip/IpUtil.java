package com.lorvotix.cloud.common.utils.ip;

import jakarta.servlet.http.HttpServletRequest;

/**
 * 获取IP方法
 */
public class IpUtil {

    private static final String UNKNOWN = "unknown";

    /**
     * The client's address: the first entry of X-Forwarded-For, else Proxy-Client-IP,
     * WL-Proxy-Client-IP, X-Real-IP, else the socket's remote address. IPv6 loopback is given as
     * 127.0.0.1; a null request gives "unknown".
     */
    public static String getIpAddr(HttpServletRequest request) {
        if (request == null) {
            return UNKNOWN;
        }
        String ip = null;
        for (String header : new String[] {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"}) {
            ip = request.getHeader(header);
            if (ip != null && !ip.isBlank() && !UNKNOWN.equalsIgnoreCase(ip.trim())) {
                break;
            }
            ip = null;
        }
        if (ip == null) {
            ip = request.getRemoteAddr();
        }
        if (ip == null) {
            return UNKNOWN;
        }
        // 多次反向代理后会有多个ip值，第一个ip才是真实ip
        ip = ip.split(",")[0].trim();
        return "0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip) ? "127.0.0.1" : ip;
    }

    /**
     * True for loopback (127.0.0.0/8, ::1), private (10/8, 172.16/12, 192.168/16), link-local
     * (169.254/16, fe80::/10) and IPv6 unique-local (fc00::/7) addresses, so no lookup leaves this
     * machine for them.
     */
    public static boolean internalIp(String ip) {
        if (ip == null) {
            return false;
        }
        String addr = ip.trim().toLowerCase();
        if (addr.contains(":")) {
            return "::1".equals(addr) || "0:0:0:0:0:0:0:1".equals(addr)
                    || addr.startsWith("fc") || addr.startsWith("fd") || addr.matches("^fe[89ab].*");
        }
        int[] b = ipv4(addr);
        if (b == null) {
            return false;
        }
        return b[0] == 127 || b[0] == 10
                || (b[0] == 172 && b[1] >= 16 && b[1] <= 31)
                || (b[0] == 192 && b[1] == 168)
                || (b[0] == 169 && b[1] == 254);
    }

    /**
     * The four bytes of a dotted IPv4 text, or null if it is not one.
     */
    private static int[] ipv4(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        int[] bytes = new int[4];
        for (int i = 0; i < 4; i++) {
            if (!parts[i].matches("\\d{1,3}")) {
                return null;
            }
            bytes[i] = Integer.parseInt(parts[i]);
            if (bytes[i] > 255) {
                return null;
            }
        }
        return bytes;
    }
}

/*
 * Turns an IP address into a place name by querying a public lookup service over HTTP, and returns
 * fixed fallback text for internal addresses and for any failure.
 */
package com.lorvotix.cloud.common.utils.ip;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.utils.HttpUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className: AddressUtil
 */
public class AddressUtil {

    private static final Logger log = LoggerFactory.getLogger(AddressUtil.class);

    /**
     * IP地址查询
     */
    private static final boolean IS_ADDRESS_ENABLED = true;

    private final static String IP_URL = "https://whois.pconline.com.cn/ipJson.jsp";
    private final static String UNKNOWN = "未知";

    public static String getRealAddressByIp(String ipAddr) {
        // ipAddr must not be null, because trim runs outside the try and a null would throw to the
        // caller.
        String ip = ipAddr.trim();
        // 内网不查询
        if (IpUtil.internalIp(ip)) {
            return "内网IP";
        }
        try {
            String rspStr = HttpUtil.sendGet(IP_URL, "ip=" + ip + "&json=true");
            if (StringsUtil.isEmpty(rspStr)) {
                log.error("获取地理位置异常 {}", ip);
                return UNKNOWN;
            }
            JSONObject obj = JSONObject.parseObject(rspStr);
            String addr = obj.getString("addr");
            // Keeps the text before the first space, so "A B" gives "A"; with no space, indexOf is
            // -1, substring throws and the catch returns UNKNOWN.
            addr = addr.substring(0, addr.indexOf(" "));
            return String.format("%s", addr);
        } catch (Exception e) {
            log.error("获取地理位置异常 {}", ip);
        }
        return UNKNOWN;
    }
}

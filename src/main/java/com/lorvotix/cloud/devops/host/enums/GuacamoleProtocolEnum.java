/*
 * Holds the lowercase Guacamole protocol names; the service compares getValue() with a host's
 * protocol to set Kubernetes hosts apart.
 */
package com.lorvotix.cloud.devops.host.enums;

public enum GuacamoleProtocolEnum {
    /**
     * kubernetes
     */
    KUBERNETES("kubernetes"),
    /**
     * rdp
     */
    RDP("rdp"),
    /**
     * ssh
     */
    SSH("ssh"),
    /**
     * vnc
     */
    VNC("vnc"),
    /**
     * telnet
     */
    TELNET("telnet")
    ;
    private String value;

    GuacamoleProtocolEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

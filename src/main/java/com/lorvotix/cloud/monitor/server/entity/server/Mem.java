/*
 * Holds system memory sizes stored in bytes through the setters. The getters report gigabytes to
 * two decimals and a usage percentage computed from used over total.
 */
package com.lorvotix.cloud.monitor.server.entity.server;

import com.lorvotix.cloud.common.utils.ArithUtil;

/**
 * 内存相关信息
 *
 */
public class Mem {
    /**
     * 内存总量(G)
     */
    private double total;

    /**
     * 已用内存(G)
     */
    private double used;

    /**
     * 剩余内存(G)
     */
    private double free;

    public double getTotal() {
        // 1024 * 1024 * 1024 is 1073741824, which is still within int range, so 2147483648 bytes
        // reads as 2.0.
        return ArithUtil.div(total, (1024 * 1024 * 1024), 2);
    }

    public double getUsed() {
        return ArithUtil.div(used, (1024 * 1024 * 1024), 2);
    }

    public double getFree() {
        return ArithUtil.div(free, (1024 * 1024 * 1024), 2);
    }

    public double getUsage() {
        // For example, used 3 GB of a 4 GB total gives 0.75, read as 75.0.
        return ArithUtil.mul(ArithUtil.div(used, total, 4), 100);
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setUsed(double used) {
        this.used = used;
    }

    public void setFree(double free) {
        this.free = free;
    }
}

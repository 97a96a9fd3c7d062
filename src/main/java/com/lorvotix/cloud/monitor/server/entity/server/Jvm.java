/*
 * Describes the running JVM: heap figures stored in bytes through the setters, plus version and
 * home strings. Memory getters convert bytes to megabytes with two decimals, and usage is derived
 * from total and free rather than stored. Name, input arguments, start time and run time are not
 * kept in fields; each read queries the RuntimeMXBean or LocalDateUtil at call time, so two reads
 * can differ.
 */
package com.lorvotix.cloud.monitor.server.entity.server;

import com.lorvotix.cloud.common.utils.ArithUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;

/**
 * JVM相关信息
 *
 */
public class Jvm {
    /**
     * 当前JVM占用的内存总数(M)
     */
    private double total;

    /**
     * JVM最大可用内存总数(M)
     */
    private double max;

    /**
     * JVM空闲内存(M)
     */
    private double free;

    /**
     * JDK版本
     */
    private String version;

    /**
     * JDK路径
     */
    private String home;

    public double getTotal() {
        // 1024 * 1024 is 1048576 bytes per megabyte, so a stored total of 268435456 reads as
        // 256.0.
        return ArithUtil.div(total, (1024 * 1024), 2);
    }

    public double getMax() {
        return ArithUtil.div(max, (1024 * 1024), 2);
    }

    public double getFree() {
        return ArithUtil.div(free, (1024 * 1024), 2);
    }

    public double getUsed() {
        return ArithUtil.div(total - free, (1024 * 1024), 2);
    }

    public double getUsage() {
        // The used share is taken to four decimals, then scaled. For example, total 512 MB with
        // free 128 MB gives 0.75, read as 75.0.
        return ArithUtil.mul(ArithUtil.div(total - free, total, 4), 100);
    }

    public String getVersion() {
        return version;
    }

    public String getHome() {
        return home;
    }

    public String getName() {
        return ManagementFactory.getRuntimeMXBean().getVmName();
    }

    public String getStartTime() {
        return LocalDateUtil.format(LocalDateUtil.getServerStartTime(), LocalDateUtil.DATE_TIME_PATTERN);
    }

    public String getRunTime() {
        // Elapsed time is measured from the server start time to now on every call.
        return LocalDateUtil.getDateTimePoor(LocalDateTime.now(), LocalDateUtil.getServerStartTime());
    }

    public String getInputArgs() {
        return ManagementFactory.getRuntimeMXBean().getInputArguments().toString();
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setFree(double free) {
        this.free = free;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setHome(String home) {
        this.home = home;
    }
}

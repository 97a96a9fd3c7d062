/*
 * Holds one CPU sample whose raw figures arrive through the setters and are reshaped only when
 * read. The getters return percentages rounded to two decimal places. Total is scaled by 100 as
 * stored, while sys, used, wait and free are each divided by total first, so they read as shares
 * of it.
 */
package com.lorvotix.cloud.monitor.server.entity.server;

import com.lorvotix.cloud.common.utils.ArithUtil;

/**
 * CPU信息
 *
 */
public class Cpu {
    /**
     * 核心数
     */
    private int cpuNum;

    /**
     * CPU总的使用率
     */
    private double total;

    /**
     * CPU系统使用率
     */
    private double sys;

    /**
     * CPU用户使用率
     */
    private double used;

    /**
     * CPU当前等待率
     */
    private double wait;

    /**
     * CPU当前空闲率
     */
    private double free;

    public int getCpuNum() {
        return cpuNum;
    }

    public double getTotal() {
        return ArithUtil.round(ArithUtil.mul(total, 100), 2);
    }

    public double getSys() {
        // With sys 20 and total 80 this gives 20 / 80 = 0.25, then 25.0. The division is plain
        // double arithmetic, so a total of zero hands NaN or Infinity to ArithUtil.
        return ArithUtil.round(ArithUtil.mul(sys / total, 100), 2);
    }

    public double getUsed() {
        return ArithUtil.round(ArithUtil.mul(used / total, 100), 2);
    }

    public double getWait() {
        return ArithUtil.round(ArithUtil.mul(wait / total, 100), 2);
    }

    public double getFree() {
        return ArithUtil.round(ArithUtil.mul(free / total, 100), 2);
    }

    public void setCpuNum(int cpuNum) {
        this.cpuNum = cpuNum;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setSys(double sys) {
        this.sys = sys;
    }

    public void setUsed(double used) {
        this.used = used;
    }

    public void setWait(double wait) {
        this.wait = wait;
    }

    public void setFree(double free) {
        this.free = free;
    }
}

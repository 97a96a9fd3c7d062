/*
 * Takes a snapshot of host and JVM figures into its Cpu, Mem and Jvm holders. copyTo must be
 * called to fill them; it reads the CPU, the memory and then the JVM through OSHI and Runtime. The
 * CPU reading sleeps for one sampling interval, so each call takes at least about a second.
 */
package com.lorvotix.cloud.monitor.server.entity;

import com.lorvotix.cloud.monitor.server.entity.server.Cpu;
import com.lorvotix.cloud.monitor.server.entity.server.Jvm;
import com.lorvotix.cloud.monitor.server.entity.server.Mem;

import lombok.Data;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.CentralProcessor.TickType;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.util.Util;

/**
 * 服务器相关信息（OSHI）
 */
@Data
public class Server {

    /**
     * CPU 采样间隔（毫秒）
     */
    private static final int OSHI_WAIT_MILLIS = 1000;

    private Cpu cpu = new Cpu();

    private Mem mem = new Mem();

    private Jvm jvm = new Jvm();

    /**
     * 读取本机的 CPU、内存与 JVM 信息
     */
    public void copyTo() {
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        setCpuInfo(hal.getProcessor());
        setMemInfo(hal.getMemory());
        setJvmInfo();
    }

    /**
     * CPU：两次采样之间的时钟滴答差
     */
    private void setCpuInfo(CentralProcessor processor) {
        // Tick counters are cumulative, so two readings one interval apart give the ticks spent in
        // each state during that interval.
        long[] prevTicks = processor.getSystemCpuLoadTicks();
        Util.sleep(OSHI_WAIT_MILLIS);
        long[] ticks = processor.getSystemCpuLoadTicks();
        long nice = ticks[TickType.NICE.getIndex()] - prevTicks[TickType.NICE.getIndex()];
        long irq = ticks[TickType.IRQ.getIndex()] - prevTicks[TickType.IRQ.getIndex()];
        long softirq = ticks[TickType.SOFTIRQ.getIndex()] - prevTicks[TickType.SOFTIRQ.getIndex()];
        long steal = ticks[TickType.STEAL.getIndex()] - prevTicks[TickType.STEAL.getIndex()];
        long cSys = ticks[TickType.SYSTEM.getIndex()] - prevTicks[TickType.SYSTEM.getIndex()];
        long user = ticks[TickType.USER.getIndex()] - prevTicks[TickType.USER.getIndex()];
        long iowait = ticks[TickType.IOWAIT.getIndex()] - prevTicks[TickType.IOWAIT.getIndex()];
        long idle = ticks[TickType.IDLE.getIndex()] - prevTicks[TickType.IDLE.getIndex()];
        long totalCpu = user + nice + cSys + idle + iowait + irq + softirq + steal;
        cpu.setCpuNum(processor.getLogicalProcessorCount());
        // Cpu keeps fractions of the interval's ticks: total is the share of the four parts below.
        double all = Math.max(totalCpu, 1);
        // Example: user 30, sys 10, idle 50, iowait 5 and nice 5 sum to 100, giving total 0.95 and
        // used 0.30, because nice, irq, softirq and steal are outside total. If no ticks passed,
        // every share is 0.
        cpu.setTotal((cSys + user + iowait + idle) / all);
        cpu.setSys(cSys / all);
        cpu.setUsed(user / all);
        cpu.setWait(iowait / all);
        cpu.setFree(idle / all);
    }

    /**
     * 内存（字节）
     */
    private void setMemInfo(GlobalMemory memory) {
        mem.setTotal(memory.getTotal());
        // Used counts everything that is not available, so used plus free always equals total.
        mem.setUsed(memory.getTotal() - memory.getAvailable());
        mem.setFree(memory.getAvailable());
    }

    /**
     * JVM（字节）
     */
    private void setJvmInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Heap figures: total is what the JVM holds now, max is the most it will try to use, and
        // free is the unused part of total.
        jvm.setTotal(runtime.totalMemory());
        jvm.setMax(runtime.maxMemory());
        jvm.setFree(runtime.freeMemory());
        jvm.setVersion(System.getProperty("java.version"));
        jvm.setHome(System.getProperty("java.home"));
    }
}

/*
 * Formats, parses and compares java.time values for display. Each "now" and the server start time
 * use the JVM's default time zone. Every call compiles its pattern into a new DateTimeFormatter.
 */
package com.lorvotix.cloud.common.utils.date;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * 日期工具类
 */
public class LocalDateUtil {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Elapsed time from past to now in the given unit: positive when past lies before now.
     */
    public static long getChronoUnitBetween(LocalDateTime now, LocalDateTime past, ChronoUnit unit) {
        // The argument order is the reverse of the parameter list. For past 10:00 and now 12:30 in
        // HOURS this gives 2, because partial units are truncated.
        return unit.between(past, now);
    }

    /**
     * 当前日期 "yyyy-MM-dd"
     */
    public static String getLocalDateStr() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern(DATE_PATTERN));
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getLocalDateTimeStr() {
        return format(LocalDateTime.now(), DATE_TIME_PATTERN);
    }

    /**
     * A null time gives "".
     */
    public static String format(LocalDateTime time, String pattern) {
        // The pattern must be a valid DateTimeFormatter pattern, or this throws
        // IllegalArgumentException.
        return time == null ? "" : time.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static LocalDateTime parseLocalDateTime(String time, String pattern) {
        // Throws DateTimeParseException when the text does not fit the pattern, and
        // NullPointerException for a null time.
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 服务器启动时间 (the JVM's start)
     */
    public static LocalDateTime getServerStartTime() {
        long startTime = ManagementFactory.getRuntimeMXBean().getStartTime();
        // The start time arrives in epoch milliseconds and is converted in the system zone.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault());
    }

    /**
     * 计算两个时间差, e.g. "1天2小时3分钟"
     */
    public static String getDateTimePoor(LocalDateTime endTime, LocalDateTime startTime) {
        Duration duration = Duration.between(startTime, endTime);
        // Days are whole days, while hours and minutes are only the remainders; seconds are
        // dropped. For example, 26 h 3 min 59 s gives "1天2小时3分钟". An end before the start yields
        // negative parts.
        return duration.toDays() + "天" + duration.toHoursPart() + "小时" + duration.toMinutesPart() + "分钟";
    }
}

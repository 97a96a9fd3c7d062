/*
 * Writes one row to the LOGS table per call and stamps it with the current local date and time as
 * CDATE; insert is static and needs no instance.
 */
package com.lorvotix.cloud.common.jdbc.log;

import com.lorvotix.cloud.common.jdbc.DbUtil;

import java.time.LocalDateTime;

public class LogManager {

    public static void insert(String userId, String ip, String url, String className, String method, String level, String message){
        Object[] parameter = {userId, ip, url, LocalDateTime.now(), className, method, level, message};
        DbUtil.execute("INSERT INTO LOGS(USER_ID,IP,URL,CDATE,LOGGER,METHOD,LEVEL,MESSAGE) VALUES(?,?,?,?,?,?,?,?)", parameter);
    }
}

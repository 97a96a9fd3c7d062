/*
 * Runs as a Quartz job that dumps one MySQL database with the mysqldump program. Connection
 * details and the output folder come from the job's merged data map, as filled by the handler from
 * the job record's JSON. The dump is written to filepath as the database name followed by the day
 * in yyyyMMdd form and ".sql", so later runs on the same day reuse that file name. Quartz never
 * runs two instances of this JobDetail at once.
 */
package com.lorvotix.cloud.quartz.job;

import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.io.File;
import java.time.LocalDateTime;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * @Description 数据库备份示例
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class BackupDatabaseJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(BackupDatabaseJob.class);

    /**
     * mysqldump 程序（设置 backup.mysqldump，默认从 PATH 查找）
     */
    @Value("${backup.mysqldump:mysqldump}")
    private String mysqldump = "mysqldump";

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("数据库备份 => 备份时间 => {}", LocalDateUtil.getLocalDateTimeStr());

        // 获得参数
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        // A key that is absent gives null, which the string concatenation below turns into the
        // text "null".
        String host = jobDataMap.getString("host");
        String port = jobDataMap.getString("port");
        String database = jobDataMap.getString("database");
        String username = jobDataMap.getString("username");
        String password = jobDataMap.getString("password");
        String filePath = jobDataMap.getString("filepath");
        // The password is left out of the logged parameters.
        log.info("数据库备份 => 备份参数 => {}","{ host="+host+", port="+port+", database="+database+", filepath="+filePath+"}");

        // 检查备份目录
        File backupFilePath = new File(filePath);
        if (!backupFilePath.exists()) {
            // Missing parent folders are created as well, so mysqldump can write its result file.
            backupFilePath.mkdirs();
        }

        // 执行备份命令（每个参数以 --选项=值 形式单独传入，数据库名置于 -- 之后，避免参数值注入额外选项；密码经环境变量 MYSQL_PWD 传入，不出现在进程参数中）
        String[] cmd = {mysqldump, "--host=" + host, "--port=" + port, "--user=" + username, "--result-file=" + filePath + "/" + database + LocalDateUtil.format(LocalDateTime.now(), "yyyyMMdd") + ".sql", "--databases", "--", database};
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            processBuilder.environment().put("MYSQL_PWD", String.valueOf(password));
            Process process = processBuilder.start();
            // waitFor blocks this worker thread until mysqldump exits. A non-zero exit code is
            // only logged, so Quartz still treats that run as having succeeded.
            if (process.waitFor() == 0) {
                log.info("数据库备份成功");
            } else {
                log.error("数据库备份失败");
            }
        } catch (Exception e) {
            log.error("数据库备份失败", e);
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for Quartz to see.
                Thread.currentThread().interrupt();
            }
            // Rethrown as JobExecutionException so Quartz records the run as failed.
            throw new JobExecutionException(e);
        }
    }

}

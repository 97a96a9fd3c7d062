/*
 * Runs mysqldump as a Quartz job to dump one database into a dated .sql file under a target
 * directory. Host, port, database, user, password and directory come from the merged job data map,
 * and the password reaches the child process only through the MYSQL_PWD environment variable. The
 * annotations stop two runs of the same job overlapping and save the job data map after each run.
 * A nonzero exit code is only logged, while any exception is logged and rethrown as a
 * JobExecutionException.
 */
package com.lorvotix.cloud.monitor.quartz.job;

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
 * 数据库定时备份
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
		// The merged map combines the job's data with its trigger's data, with trigger values
		// taking precedence, so a trigger can override any of the six settings.
		JobDataMap jobDataMap = context.getMergedJobDataMap();
		String host = jobDataMap.getString("host");
		String port = jobDataMap.getString("port");
		String database = jobDataMap.getString("database");
		String username = jobDataMap.getString("username");
		String password = jobDataMap.getString("password");
		String filePath = jobDataMap.getString("filepath");
		// The password is kept out of this log line; the other five settings are logged as given.
		log.info("数据库备份 => 备份参数 => {}", "{ host=" + host + ", port=" + port + ", database=" + database + ", filepath=" + filePath + "}");
		// The directory tree is created when missing because mysqldump writes straight to the
		// result file and cannot create parent folders.
		File backupFilePath = new File(filePath);
		if (!backupFilePath.exists()) {
			backupFilePath.mkdirs();
		}
		// The file name is the database name followed by an eight-digit year-month-day stamp, so a
		// second run on the same day overwrites that day's file.
		String backupFileName = database + LocalDateUtil.format(LocalDateTime.now(), "yyyyMMdd") + ".sql";
		// 参数逐个传入，避免参数值中的空白被拆分为额外的命令参数
		// 选项以 --name=value 形式传入，数据库名放在 "--" 之后，避免参数值被解析为选项
		// 密码经环境变量 MYSQL_PWD 传入，不出现在进程参数中
		String[] cmd = {mysqldump, "--host=" + host, "--port=" + port, "--user=" + username, "--result-file=" + filePath + "/" + backupFileName, "--databases", "--", database};
		try {
			File backupFile = new File(filePath + "/" + backupFileName);
			// The run goes ahead only when the file resolves directly inside the target directory;
			// for example, a database name of "x/y" would put the file under a subfolder "x", so
			// the run is refused.
			if (!backupFilePath.getCanonicalFile().equals(backupFile.getCanonicalFile().getParentFile())) {
				log.error("数据库备份失败");
				return;
			}
			ProcessBuilder processBuilder = new ProcessBuilder(cmd);
			// String.valueOf turns a missing password into the text "null".
			processBuilder.environment().put("MYSQL_PWD", String.valueOf(password));
			Process process = processBuilder.start();
			// waitFor blocks this worker thread until mysqldump exits, and exit code 0 is the only
			// result treated as success.
			if (process.waitFor() == 0) {
				log.info("数据库备份成功");
			} else {
				log.error("数据库备份失败");
			}
		} catch (Exception e) {
			log.error("数据库备份失败", e);
			// The interrupt flag is set again so the scheduler thread still sees the interruption
			// after the exception is wrapped.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new JobExecutionException(e);
		}
	}

}

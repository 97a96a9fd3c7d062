/*
 * Backs up one MySQL database by running the mysqldump program as a child process. The dump is
 * written into the given directory, which is created if it is missing. The file is named after the
 * database plus the current day as yyyyMMdd, so runs on the same day target the same file. Exit
 * code 0 counts as success. Any other code logs the error output and throws it as an IOException.
 */
package com.lorvotix.cloud.monitor.quartz.task;

import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 数据库备份定时调度任务
 * </p>
 *
 */
@Component("dbTask")
public class DataBaseBackupTask {
	private static final Logger log = LoggerFactory.getLogger(DataBaseBackupTask.class);

	/**
	 * mysqldump 程序（设置 backup.mysqldump，默认从 PATH 查找）
	 */
	@Value("${backup.mysqldump:mysqldump}")
	private String mysqldump = "mysqldump";

	/**
	 * 导出数据
	 * 
	 * @param host     数据库主机
	 * @param port     数据库端口
	 * @param database 数据库名称
	 * @param username 数据库用户名
	 * @param password 数据库密码
	 * @param filepath 备份文件目录
	 * @throws InterruptedException 等待备份进程时被中断
	 * @throws IOException          备份失败
	 */
	public void backUp(String host, String port, String database, String username, String password, String filepath)
			throws InterruptedException, IOException {
		log.info("数据库备份 => 备份时间 => {}", LocalDateUtil.getLocalDateTimeStr());
		log.info("数据库备份 => 备份参数 => {}", "{ host=" + host + ", port=" + port + ", database=" + database + ", filepath="
				+ filepath + "}");
		// mkdirs also creates missing parent directories. Its result is not checked.
		File backupFilePath = new File(filepath);
		if (!backupFilePath.exists()) {
			backupFilePath.mkdirs();
		}
		// 以参数数组传入，避免参数值中的空白被拆分成额外的命令行参数；密码经环境变量 MYSQL_PWD 传入，不出现在进程参数中
		String[] command = { mysqldump, "-h", String.valueOf(host), "-P",
				String.valueOf(port), "-u", String.valueOf(username), "--databases",
				String.valueOf(database), "-r", filepath + "/" + database
						+ LocalDateUtil.format(LocalDateTime.now(), "yyyyMMdd") + ".sql" };
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		// Putting the password into the builder's environment before start means only the child
		// process receives it.
		processBuilder.environment().put("MYSQL_PWD", String.valueOf(password));
		Process process = processBuilder.start();
		// waitFor blocks until mysqldump exits.
		if (process.waitFor() == 0) {
			log.info("数据库备份成功");
			return;
		}
		// 输出异常
		InputStream errorStream = process.getErrorStream();
		StringBuilder error = new StringBuilder();
		// The message is built only from the bytes the error stream reports as available once the
		// process has ended. Each byte is cast straight to a char.
		int available = errorStream.available();
		for (int i = 0; i < available; i++) {
			error.append((char) errorStream.read());
		}
		log.error("数据库备份失败: {}", error);
		throw new IOException(error.toString());
	}
}

/*
 * Runs a command line as a child process and waits for it to finish. Exit code 0 counts as
 * success. Any other code logs the collected error output and throws it as an IOException.
 */
package com.lorvotix.cloud.monitor.quartz.task;

import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 脚本执行定时调度任务
 * </p>
 *
 */
@Component("scriptTask")
public class ExecScriptTask {
	private static final Logger log = LoggerFactory.getLogger(ExecScriptTask.class);

	/**
	 * 执行脚本
	 * 
	 * @param command 要执行的命令
	 * @throws InterruptedException 等待脚本进程时被中断
	 * @throws IOException          脚本执行失败
	 */
	public void runScript(String command) throws InterruptedException, IOException {
		log.info("脚本执行 => 执行时间 => {}", LocalDateUtil.getLocalDateTimeStr());
		log.info("脚本执行 => 执行参数 => {}", "{ command=" + command + "}");
		// 命令按空白拆分；标准输出丢弃，错误输出在等待进程结束前读完，以免输出写满管道后脚本阻塞
		Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		InputStream errorStream = process.getErrorStream();
		StringBuilder error = new StringBuilder();
		// Reading stops at -1, when the child closes its error stream. Each byte is cast to a char
		// without charset decoding.
		for (int c = errorStream.read(); c != -1; c = errorStream.read()) {
			error.append((char) c);
		}
		// Because the error stream has already been drained, waitFor only waits for the child
		// process to exit.
		if (process.waitFor() == 0) {
			log.info("脚本执行成功");
			return;
		} else {
			// 输出异常
			log.error("脚本执行失败: {}", error);
			throw new IOException(error.toString());
		}
	}
}

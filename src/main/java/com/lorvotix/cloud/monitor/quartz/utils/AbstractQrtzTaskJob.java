/*
 * Runs a stored task by name. The merged job data carries a QrtzTask, whose invoke target is
 * parsed into a bean name, a method name and string arguments. That method is then called by
 * reflection on a bean from the application context. Every run saves a QrtzTaskLog with its
 * outcome and timing. The two subclasses differ only in whether Quartz may overlap runs of the
 * same job.
 */
package com.lorvotix.cloud.monitor.quartz.utils;

import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTaskLog;
import com.lorvotix.cloud.monitor.quartz.service.QrtzTaskLogService;

import jakarta.annotation.Resource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * 定时任务执行：从 JobDataMap 的 "TASK_PROPERTIES" 取出 QrtzTask，调用其目标（如
 * dbTask.backUp('h','3306','db','user','pwd','/path')、scriptTask.runScript('cmd')），每次执行写一条 QrtzTaskLog。
 * 实例由 Spring 的 SpringBeanJobFactory 创建，字段注入可用。
 */
public abstract class AbstractQrtzTaskJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(AbstractQrtzTaskJob.class);

    /**
     * 可被调用的目标 Bean 所在包
     */
    private static final String TASK_PACKAGE = "com.lorvotix.cloud.monitor.quartz.task.";

    @Resource
    private ApplicationContext applicationContext;

    @Resource(name = "QrtzTaskLogService")
    private QrtzTaskLogService qrtzTaskLogService;

    @Override
    public void execute(JobExecutionContext context) {
        QrtzTask qrtzTask = (QrtzTask) context.getMergedJobDataMap().get("TASK_PROPERTIES");
        QrtzTaskLog taskLog = new QrtzTaskLog();
        taskLog.setTaskName(qrtzTask.getTaskName());
        taskLog.setTaskGroup(qrtzTask.getTaskGroup());
        taskLog.setInvokeTarget(qrtzTask.getInvokeTarget());
        taskLog.setStartTime(LocalDateTime.now());
        try {
            invoke(qrtzTask.getInvokeTarget());
            taskLog.setStatus("0");
        } catch (Exception e) {
            // Reflection wraps the target method's own exception in InvocationTargetException, so
            // the real cause is unwrapped for the log and the message.
            Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
            log.error("定时任务执行异常：{}", qrtzTask.getTaskName(), cause);
            taskLog.setStatus("1");
            taskLog.setMessage(cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage());
        }
        taskLog.setEndTime(LocalDateTime.now());
        if ("0".equals(taskLog.getStatus())) {
            // Success messages carry the elapsed time; a start at 10:00:00.000 and an end at
            // 10:00:01.250 give 1250毫秒.
            taskLog.setMessage(qrtzTask.getTaskName() + " 总共耗时：" + Duration.between(taskLog.getStartTime(), taskLog.getEndTime()).toMillis() + "毫秒");
        }
        // The target's exceptions are caught above, so one log row is inserted for each run and
        // none of them reaches Quartz.
        qrtzTaskLogService.insertQrtzTaskLog(taskLog);
    }

    /**
     * 调用 beanName.method('arg1','arg2',...)，参数均为字符串
     */
    private void invoke(String invokeTarget) throws Exception {
        String target = invokeTarget.trim();
        int open = target.indexOf('(');
        String beanMethod = open < 0 ? target : target.substring(0, open);
        int dot = beanMethod.lastIndexOf('.');
        // For example, dbTask.backUp('a','b') gives bean dbTask, method backUp and two arguments,
        // while dbTask.run without parentheses means zero arguments; the last dot splits the bean
        // from the method.
        if (dot < 0 || (open >= 0 && !target.endsWith(")"))) {
            throw new IllegalArgumentException("调用目标格式有误：" + invokeTarget);
        }
        String beanName = beanMethod.substring(0, dot).trim();
        String methodName = beanMethod.substring(dot + 1).trim();
        List<String> args = open < 0 ? new ArrayList<>() : splitArgs(target.substring(open + 1, target.length() - 1));
        Object bean = applicationContext.getBean(beanName);
        // Only beans whose runtime class lies in TASK_PACKAGE may be called, and any other bean
        // name is refused before a method is looked up.
        if (!bean.getClass().getName().startsWith(TASK_PACKAGE)) {
            throw new IllegalArgumentException("调用目标不在任务包内：" + beanName);
        }
        for (Method method : bean.getClass().getMethods()) {
            // getMethods covers public methods, inherited ones too. The first one matching the
            // name, the argument count and all-String parameters is invoked, so overloads with
            // other parameter types are never picked.
            if (method.getName().equals(methodName) && method.getParameterCount() == args.size()
                    && List.of(method.getParameterTypes()).stream().allMatch(String.class::equals)) {
                method.invoke(bean, args.toArray());
                return;
            }
        }
        throw new NoSuchMethodException(beanName + "." + methodName + " (" + args.size() + " 个参数)");
    }

    /**
     * 按引号外的逗号拆分参数，去掉两端引号
     */
    private static List<String> splitArgs(String text) {
        List<String> args = new ArrayList<>();
        if (text.isBlank()) {
            return args;
        }
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : text.toCharArray()) {
            // Example: 'a,b', c gives a,b and c; the comma inside the quotes is kept and the
            // quotes are dropped. A quote of the other kind inside quotes stays as text, and each
            // argument is trimmed, spaces inside the quotes included.
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (quote != 0 && c == quote) {
                quote = 0;
            } else if (quote == 0 && c == ',') {
                args.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        args.add(current.toString().trim());
        return args;
    }
}

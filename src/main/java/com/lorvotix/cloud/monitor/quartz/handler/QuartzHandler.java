/*
 * Wraps a Quartz Scheduler so that each QrtzTask maps to one job and one cron trigger, both named
 * by the task id and grouped by the task group. start builds the job, choosing its class from the
 * concurrent flag, attaches the task under TASK_PROPERTIES, applies the misfire policy, removes
 * any existing job with that key and then schedules; update is delete followed by start. The
 * per-task methods catch SchedulerException, log it and return false instead of throwing, while
 * getStatus falls back to NONE. The remaining methods control the scheduler as a whole or compute
 * a cron expression's next fire time.
 */
package com.lorvotix.cloud.monitor.quartz.handler;

import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.monitor.quartz.utils.QrtaTaskConcurrentExecution;
import com.lorvotix.cloud.monitor.quartz.utils.QrtzTaskDisallowConcurrentExecution;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Quartz处理器
 *
 */
@Component
public class QuartzHandler {
    private static final Logger log = LoggerFactory.getLogger(QuartzHandler.class);
    /**
     * 调度器
     */
    private final Scheduler scheduler;

    public QuartzHandler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * A concurrent value of "0" selects QrtaTaskConcurrentExecution; any other value, null
     * included, selects QrtzTaskDisallowConcurrentExecution.
     */
    private static Class<? extends Job> getQuartzJobClass(QrtzTask qrtzTask) {
        return "0".equals(qrtzTask.getConcurrent()) ? QrtaTaskConcurrentExecution.class : QrtzTaskDisallowConcurrentExecution.class;
    }

    /**
     * 得到Quartz触发器Key
     *
     * @param jobId    定时任务ID
     * @param jobGroup 定时任务组
     * @return TriggerKey
     */
    public static TriggerKey getTriggerKey(Long jobId, String jobGroup) {
        // jobId must be non-null because toString is called on it; id 42 in group DEFAULT gives a
        // trigger named "42" in group DEFAULT, the same name and group as its job key.
        return TriggerKey.triggerKey(jobId.toString(), jobGroup);
    }

    /**
     * 得到Quartz任务Key
     *
     * @param jobId    定时任务ID
     * @param jobGroup 定时任务组
     * @return JobKey
     */
    public static JobKey getJobKey(Long jobId, String jobGroup) {
        // Built from the same id and group pair as getTriggerKey, so a task's job and trigger
        // always share a name and group.
        return JobKey.jobKey(jobId.toString(), jobGroup);
    }

    /**
     * 启动定时任务
     *
     * @param qrtzTask 定时任务实体
     * @return 是否成功
     */
    public boolean start(QrtzTask qrtzTask) {
        try {
            Class<? extends Job> jobClass = getQuartzJobClass(qrtzTask);
            Long taskId = qrtzTask.getId();
            String taskGroup = qrtzTask.getTaskGroup();
            JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(getJobKey(taskId, taskGroup)).build();
            // cronSchedule rejects an invalid expression with a RuntimeException, which this catch
            // block does not handle, so it escapes start.
            CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(qrtzTask.getCronExpression());
            cronScheduleBuilder = handleCronScheduleMisfirePolicy(qrtzTask, cronScheduleBuilder);
            CronTrigger cronTrigger = TriggerBuilder.newTrigger().withIdentity(getTriggerKey(taskId, taskGroup)).withSchedule(cronScheduleBuilder).build();
            // The task itself is stored in the job data map under TASK_PROPERTIES, so it travels
            // with the job detail into the scheduler.
            jobDetail.getJobDataMap().put("TASK_PROPERTIES", qrtzTask);
            // Removing any job under the same key first keeps scheduleJob from failing on an
            // already existing job; the boolean that delete returns is ignored here.
            delete(qrtzTask);
            scheduler.scheduleJob(jobDetail, cronTrigger);
            return true;
        } catch (SchedulerException e) {
            log.info("启动定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 暂停定时任务
     *
     * @param qrtzTask 定时任务实体
     * @return boolean 是否成功
     */
    public boolean pause(QrtzTask qrtzTask) {
        try {
            JobKey jobKey = getJobKey(qrtzTask.getId(), qrtzTask.getTaskGroup());
            // A task with no scheduled job counts as success: nothing is paused and true is
            // returned.
            if (scheduler.checkExists(jobKey)) {
                scheduler.pauseJob(jobKey);
            }
            return true;
        } catch (SchedulerException e) {
            log.info("暂停定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 触发定时任务
     *
     * @param qrtzTask 定时任务实体
     * @return 是否触发
     */
    public boolean trigger(QrtzTask qrtzTask) {
        try {
            JobKey jobKey = getJobKey(qrtzTask.getId(), qrtzTask.getTaskGroup());
            // Fires the job once right away, apart from its cron schedule; a missing job still
            // returns true.
            if (scheduler.checkExists(jobKey)) {
                scheduler.triggerJob(jobKey);
            }
            return true;
        } catch (SchedulerException e) {
            log.info("执行定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 更新定时任务
     *
     * @param qrtzTask 定时任务实体
     * @return boolean
     */
    public boolean update(QrtzTask qrtzTask) {
        // Short-circuits: if delete fails, start is never attempted and false is returned; start
        // itself deletes again before scheduling.
        return delete(qrtzTask) && start(qrtzTask);
    }

    /**
     * 删除定时任务
     *
     * @param qrtzTask 定时任务实体
     * @return boolean 是否成功
     */
    public boolean delete(QrtzTask qrtzTask) {
        try {
            TriggerKey triggerKey = getTriggerKey(qrtzTask.getId(), qrtzTask.getTaskGroup());
            JobKey jobKey = getJobKey(qrtzTask.getId(), qrtzTask.getTaskGroup());
            // Only the job key is checked, so a trigger whose job is absent is left in place; when
            // the job exists, its trigger is paused and unscheduled before the job is deleted.
            if (scheduler.checkExists(jobKey)) {
                scheduler.pauseTrigger(triggerKey);
                scheduler.unscheduleJob(triggerKey);
                scheduler.deleteJob(jobKey);
            }
            return true;
        } catch (SchedulerException e) {
            log.info("删除定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 获得定时任务状态
     *
     * @param qrtzTask 定时任务实体
     * @return 定时任务状态
     */
    public String getStatus(QrtzTask qrtzTask) {
        String status = Trigger.TriggerState.NONE.toString();
        try {
            TriggerKey triggerKey = getTriggerKey(qrtzTask.getId(), qrtzTask.getTaskGroup());

            // Quartz reports NONE for an unknown trigger key; any exception, including one thrown
            // while building the key, leaves status at its NONE default.
            Trigger.TriggerState triggerState = scheduler.getTriggerState(triggerKey);
            status = triggerState.toString();
        } catch (Exception e) {
            log.info("获得定时任务状态异常：{}",e.getMessage());
        }
        return status;
    }

    /**
     * 启动调度器
     *
     * @return 是否成功
     */
    public boolean startScheduler() {
        try {
            // On a scheduler in standby this resumes firing; on one that has been shut down it
            // throws, which yields false.
            scheduler.start();
            return true;
        } catch (SchedulerException e) {
            log.info("启动调度器异常：{}",e.getMessage());
            return false;
        }
    }

    /**
     * 待机调度器
     *
     * @return 是否成功
     */
    public boolean standbyScheduler() {
        try {
            // A scheduler that is already shut down is skipped and still reported as success.
            if (!scheduler.isShutdown()) {
                scheduler.standby();
            }
            return true;
        } catch (SchedulerException e) {
            log.info("待机调度器异常：{}",e.getMessage());
            return false;
        }
    }

    /**
     * 判断调度器是否为待机状态
     *
     * @return 是否待机
     */
    public boolean isInStandbyMode() {
        try {
            return scheduler.isInStandbyMode();
        } catch (SchedulerException e) {
            log.info("判断调度器是否为待机状态异常：{}",e.getMessage());
            // A failed query is reported as not in standby.
            return false;
        }
    }

    /**
     * 设置定时任务策略
     *
     * @param qrtzTask             定时任务
     * @param cronScheduleBuilder cron调度
     * @return {@link CronScheduleBuilder}
     */
    public static CronScheduleBuilder handleCronScheduleMisfirePolicy(QrtzTask qrtzTask, CronScheduleBuilder cronScheduleBuilder) {
        // Policy "1" ignores misfires, "2" fires once now and proceeds, "3" waits for the next
        // scheduled time, and "0" or any unknown value keeps the Quartz default; a null policy
        // makes the switch throw NullPointerException.
        switch (qrtzTask.getMisfirePolicy()) {
            case "1":
                return cronScheduleBuilder.withMisfireHandlingInstructionIgnoreMisfires();
            case "2":
                return cronScheduleBuilder.withMisfireHandlingInstructionFireAndProceed();
            case "3":
                return cronScheduleBuilder.withMisfireHandlingInstructionDoNothing();
            case "0":
                return cronScheduleBuilder;
            default:
                log.info("失败策略未匹配并运用于定时任务：{}", qrtzTask.getMisfirePolicy());
                return cronScheduleBuilder;
        }
    }

    /**
     * 得到下一次执行时间
     *
     * @return 下次执行时间
     */
    public LocalDateTime nextExecDate(String cronExpression) {
        try {
            // An expression that StringsUtil.isNotEmpty rejects returns null without being parsed.
            if (!StringsUtil.isNotEmpty(cronExpression)) {
                return null;
            }
            // An unparsable expression raises ParseException, which the catch below logs and turns
            // into null.
            CronExpression ce = new CronExpression(cronExpression);
            //这里是下一次启动时间
            Date date =ce.getNextValidTimeAfter(new Date());
            // 没有后续执行时间
            if (date == null) {
                // Happens when the schedule has no fire time after now, for example when its year
                // field lies wholly in the past.
                return null;
            }
            Instant instant = date.toInstant();
            //使用默认区时
            ZoneId zoneId = ZoneId.systemDefault();
            // Because the conversion uses the host's zone, the same instant gives different
            // wall-clock times on hosts in different zones.
            return instant.atZone(zoneId).toLocalDateTime();
        } catch (ParseException e) {
            log.info("获得下一次执行时间异常：{}",e.getMessage());
            return null;
        }
    }
}

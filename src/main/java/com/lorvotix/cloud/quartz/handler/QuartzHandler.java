/*
 * Wraps a Quartz Scheduler so scheduled jobs can be created, rescheduled, paused, fired, removed
 * and inspected by the name and group held in a QuartzJob record. Each job is looked up through a
 * trigger key built from that same name and group, since start gives the JobDetail and its cron
 * trigger one shared identity. The other job methods depend on that trigger existing. Most methods
 * catch SchedulerException, log its message and return false rather than throwing. The
 * scheduler-level methods start, stand by or query the one shared scheduler that all jobs run on.
 */
package com.lorvotix.cloud.quartz.handler;

import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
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
 * 定时任务处理器
 */
@Component("quartzJobHandler")
public class QuartzHandler {

    private static final Logger log = LoggerFactory.getLogger(QuartzHandler.class);

    // 任务调度容器
    private final Scheduler scheduler;

    /**
     * The Scheduler is injected by Spring, and every method of this handler acts on this one
     * instance.
     */
    public QuartzHandler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * 启动指定定时任务
     * @param job   定时任务
     * @param clazz 定时任务类
     * @return 成功失败
     */
    public boolean start(QuartzJob job, Class clazz) {
        try {
            String jobName = job.getJobName();
            String jobGroup = job.getJobGroup();
            // The trigger key equals the job's identity, so a trigger found here means the job was
            // already scheduled under this name and group.
            TriggerKey triggerKey = TriggerKey.triggerKey(job.getJobName(), jobGroup);
            CronTrigger cronTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            if (null == cronTrigger) {
                // The job record's JSON data map becomes a map of strings that Quartz hands to the
                // job class at run time.
                Map<String, String> jobDataMap = new HashMap<>(5);
                String jobDataMapStr = job.getJobDataMap();
                if (StringsUtil.isNotBlank(jobDataMapStr)) {
                    JSONObject jsonObject = JSONObject.fromObject(jobDataMapStr);
                    Map map = (Map) JSONObject.toBean(jsonObject, Map.class);
                    // Every key and value is turned into a string, so {"host":"db","port":3306}
                    // yields host="db" and port="3306".
                    map.forEach((k, v) -> jobDataMap.put(String.valueOf(k), String.valueOf(v)));
                }
                // 创建一个定时任务实例
                JobDetail jobDetail = JobBuilder.newJob(clazz)
                        .withIdentity(jobName, jobGroup)
                        .setJobData(new JobDataMap(jobDataMap))
                        .build();
                // 创建一个触发器
                cronTrigger = TriggerBuilder.newTrigger()
                        .withIdentity(jobName, jobGroup)
                        .withSchedule(CronScheduleBuilder
                                .cronSchedule(job.getCronExpression())
                                .withMisfireHandlingInstructionDoNothing())
                        .build();
                // 将触发器和任务器绑定到调度器中
                scheduler.scheduleJob(jobDetail, cronTrigger);
                // 启动
                if (!scheduler.isShutdown()) {
                    // Skipped once the scheduler is shut down, because a shut-down Quartz
                    // scheduler cannot be restarted.
                    scheduler.start();
                }
            } else {
                // Trigger已存在，那么更新相应的定时设置
                // 按新的cronExpression表达式重新构建trigger
                cronTrigger = cronTrigger.getTriggerBuilder().withIdentity(triggerKey)
                        .withSchedule(CronScheduleBuilder.cronSchedule(job.getCronExpression())
                                .withMisfireHandlingInstructionDoNothing())
                        .build();
                // 按新的trigger重新设置job执行
                scheduler.rescheduleJob(triggerKey, cronTrigger);
            }
            // Only the cron schedule changes in the else branch. The JobDetail and its data map
            // stay as they were, which is why update deletes the job before starting it again.
            return true;
        } catch (SchedulerException e) {
            // A malformed cron expression makes CronScheduleBuilder throw a runtime exception,
            // which is not caught here and reaches the caller.
            log.info("启动定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 暂停指定定时任务
     * @param job 定时任务
     * @return 成功失败
     */
    public boolean pause(QuartzJob job) {
        try {
            String jobName = job.getJobName();
            String jobGroup = job.getJobGroup();
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            Trigger trigger = scheduler.getTrigger(triggerKey);
            // Requires an existing trigger for this name and group, because the job key is read
            // from it. Only SchedulerException is caught below.
            JobKey jobKey = trigger.getJobKey();
            scheduler.pauseJob(jobKey);
            return true;
        } catch (SchedulerException e) {
            log.info("暂停定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 执行指定定时任务
     * @param job 定时任务
     * @return 成功失败
     */
    public boolean trigger(QuartzJob job) {
        try {
            String jobName = job.getJobName();
            String jobGroup = job.getJobGroup();
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            Trigger trigger = scheduler.getTrigger(triggerKey);
            JobKey jobKey = trigger.getJobKey();
            // Fires the job once right away, apart from its cron schedule. The trigger lookup
            // again requires the trigger to exist.
            scheduler.triggerJob(jobKey);
            return true;
        } catch (SchedulerException e) {
            log.info("执行定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 更新定时任务
     * @param job 定时任务
     * @return 成功失败
     */
    public boolean update(QuartzJob job) {
        try {
            // The && means a failed delete skips start. The job class is loaded by its fully
            // qualified name from beanClass, so a rename of that class breaks the update.
            return delete(job) && start(job, Class.forName(job.getBeanClass()));
        } catch (ClassNotFoundException e) {
            log.info("更新定时任务异常：{}", e.getMessage());
            return false;
        }

    }

    /**
     * 删除定时任务
     * @param job 定时任务
     * @return 成功失败
     */
    public boolean delete(QuartzJob job) {
        try {
            String jobName = job.getJobName();
            String jobGroup = job.getJobGroup();
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            Trigger trigger = scheduler.getTrigger(triggerKey);
            // The job key is read before unscheduling, because the trigger cannot be looked up
            // once it has been removed.
            JobKey jobKey = trigger.getJobKey();
            // 暂停触发器
            scheduler.pauseTrigger(triggerKey);
            // 移除触发器
            scheduler.unscheduleJob(triggerKey);
            // 删除任务
            scheduler.deleteJob(jobKey);
            return true;
        } catch (SchedulerException e) {
            log.info("删除定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 判断是否存在指定定时任务
     * @param job 定时任务
     * @return 是否存在
     */
    public boolean has(QuartzJob job) {
        try {
            // A shut-down scheduler counts as having no jobs, so it is not queried.
            if(scheduler.isShutdown()){
                return false;
            }
            String jobName = job.getJobName();
            String jobGroup = job.getJobGroup();
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            Trigger trigger = scheduler.getTrigger(triggerKey);
            return trigger != null;
        } catch (SchedulerException e) {
            log.info("判断是否存在定时任务异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 获得指定定时任务状态
     * @param job 定时任务
     * @return 定时任务状态
     */
    public String getStatus(QuartzJob job) {
        String status = "";
        try {
            String jobName = job.getJobName();
            String jobGroup = job.getJobGroup();
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            // Quartz reports a trigger that does not exist as state NONE.
            Trigger.TriggerState triggerState = scheduler.getTriggerState(triggerKey);
            status = triggerState.toString();
        } catch (Exception e) {
            log.info("获得定时任务状态异常：{}", e.getMessage());
        }
        // Any exception leaves status empty, so callers get "NONE" both for a missing trigger and
        // for a failed lookup.
        return StringsUtil.isNotEmpty(status) ? status : Trigger.TriggerState.NONE.toString();
    }

    /**
     * 启动调度器
     * @return 成功失败
     */
    public boolean startScheduler() {
        try {
            scheduler.start();
            return true;
        } catch (SchedulerException e) {
            log.info("启动调度器异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 让当前调度器处于待机状态
     * @return 成功失败
     */
    public boolean standbyScheduler() {
        try {
            if (!scheduler.isShutdown()) {
                // Stand-by pauses firing for all jobs without removing them, and startScheduler
                // resumes it. A shut-down scheduler is left alone, and true is still returned.
                scheduler.standby();
            }
            return true;
        } catch (SchedulerException e) {
            log.info("待机调度器异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 判断调度器是否为开启状态
     * @return 成功失败
     */
    public boolean isStarted() {
        try {
            return scheduler.isStarted();
        } catch (SchedulerException e) {
            log.info("判断调度器是否为开启状态异常：{}", e.getMessage());
            // On an exception each state query answers false, so false can mean either "not in
            // that state" or "query failed".
            return false;
        }
    }

    /**
     * 判断调度器是否为关闭状态
     * @return 成功失败
     */
    public boolean isShutdown() {
        try {
            return scheduler.isShutdown();
        } catch (SchedulerException e) {
            log.info("判断调度器是否为关闭状态异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 判断调度器是否为待机状态
     * @return 成功失败
     */
    public boolean isInStandbyMode() {
        try {
            return scheduler.isInStandbyMode();
        } catch (SchedulerException e) {
            log.info("判断调度器是否为待机状态异常：{}", e.getMessage());
            return false;
        }
    }

    /**
     * 获得下一次执行时间
     * @param cronExpression cron表达式
     * @return 下次执行时间
     */
    public LocalDateTime nextExecDate(String cronExpression) {
        try {
            // A null or empty expression returns null without parsing.
            if (!StringsUtil.isNotEmpty(cronExpression)) {
                return null;
            }
            CronExpression ce = new CronExpression(cronExpression);
            // Measured from the current instant: for "0 0 2 * * ?" checked at 10:00, the result is
            // 02:00 the next day. A null date means the expression has no later firing time.
            Date date = ce.getNextValidTimeAfter(new Date());
            // 没有后续执行时间
            if (date == null) {
                return null;
            }
            Instant instant = date.toInstant();
            ZoneId zoneId = ZoneId.systemDefault();
            // Converted to the server's default zone, since LocalDateTime carries no zone.
            return instant.atZone(zoneId).toLocalDateTime();
        } catch (ParseException e) {
            log.info("获得下一次执行时间异常：{}", e.getMessage());
            return null;
        }
    }

}

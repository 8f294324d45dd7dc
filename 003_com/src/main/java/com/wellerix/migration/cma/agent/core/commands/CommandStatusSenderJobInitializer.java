/*
 * Registers CommandStatusSenderJob with the scheduler service under a fixed job key, using the
 * cron expression from CommandStatusProperties; initialize replaces any job already scheduled
 * under that key.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.core.quartz.SchedulerService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobKey;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class CommandStatusSenderJobInitializer {
  private final SchedulerService schedulerService;
  private final CommandStatusProperties commandStatusProperties;
  private static final String JOB_NAME = "CommandStatusSenderJob";

  public void initialize() {
    LOGGER.info("Initializing CommandStatusSenderJob with cron expression: {}", commandStatusProperties.cronExpression());
    // The fixed key is what lets a repeated initialize find and unschedule the earlier job before
    // adding the new one.
    JobKey jobKey = JobKey.jobKey(JOB_NAME);

    // Removing the job if it was already scheduled
    schedulerService.unScheduleJob(jobKey);

    // Add the job to be scheduled with a custom cron expression
    schedulerService.addJob(JobDescriptor.builder()
        .jobKey(jobKey)
        .jobClass(CommandStatusSenderJob.class)
        .scheduleBuilder(CronScheduleBuilder.cronSchedule(commandStatusProperties.cronExpression()))
        .build());
  }
}

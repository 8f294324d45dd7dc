/*
 * Schedules and interrupts CommandExecutorJob runs for single transition steps. Each step maps to
 * one job key built from its two ids. Each request adds a trigger that fires at once and carries
 * the root directory and the ids as job data. Registering GlobalCommandExecutorJobListener in the
 * constructor is what links a finished step to the next one.
 */
package com.wellerix.migration.am2cm.server.quartz;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SchedulerService {
  private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerService.class);
  /**
   * Read from the AM2CM_ROOT property and passed to every job through its trigger.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;
  private final Lock lock = new ReentrantLock();
  private final Scheduler scheduler;
  private final GlobalCommandExecutorJobListener globalCommandExecutorJobListener;

  public SchedulerService(Scheduler scheduler
          , GlobalCommandExecutorJobListener globalCommandExecutorJobListener) throws SchedulerException {
    this.scheduler = scheduler;
    this.globalCommandExecutorJobListener = globalCommandExecutorJobListener;
    this.scheduler.getListenerManager().addJobListener(this.globalCommandExecutorJobListener);
  }

  /**
   * Repeating the call with the same ids reuses the job key, so if that job is still stored only
   * another trigger is added.
   */
  public void addCommandExecutorJob(Long transitionId, Long transitionStepId) {
    JobKey jobKey = SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId);
    JobDetail jobDetail = createJobDetail(jobKey, CommandExecutorJob.class);
    Trigger trigger = TriggerBuilder.newTrigger()
            .forJob(jobKey)
            .startNow()
            .usingJobData("am2cmRootDir", am2cmRootDir)
            .usingJobData("transitionId", transitionId)
            .usingJobData("transitionStepId", transitionStepId)
            .build();
    LOGGER.debug("triggering the {} jobKey", jobKey);
    addJob(jobDetail, trigger);
  }

  private JobDetail createJobDetail(JobKey jobKey, Class<? extends Job> jobClass) {
    return JobBuilder.newJob()
            .ofType(jobClass)
            .withIdentity(jobKey)
            .build();
  }

  /**
   * The lock makes the exists check and the scheduling a single step for callers of this service.
   * scheduleJob with a detail fails when that key is already stored, so an existing job only
   * receives the new trigger. Errors are logged and rethrown unchecked, and the lock is released
   * in every case.
   */
  private void addJob(JobDetail jobDetail, Trigger trigger) {
    try {
      lock.lock();
      if (!scheduler.checkExists(jobDetail.getKey())) {
        scheduler.scheduleJob(jobDetail, trigger);
      } else {
        scheduler.scheduleJob(trigger);
      }
    } catch (SchedulerException e) {
      LOGGER.error("An error occurred while scheduling the job {}", jobDetail.getKey(), e);
      throw new RuntimeException(e);
    }
    finally {
      lock.unlock();
    }
  }

  /**
   * Asks Quartz to call CommandExecutorJob.interrupt on running instances of the step's job. When
   * none is running the call returns false, which is ignored.
   */
  public void stopCommandExecutorJob(Long transitionId, Long transitionStepId) {
    JobKey jobKey = SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId);
    try {
      scheduler.interrupt(jobKey);
    } catch (UnableToInterruptJobException e) {
      throw new RuntimeException(e);
    }
  }
}

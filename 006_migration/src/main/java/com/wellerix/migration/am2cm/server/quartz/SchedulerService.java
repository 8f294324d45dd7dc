/*
 * Schedules and cancels CommandExecutorJob runs in Quartz, either from direct calls with a
 * transition id and step id or from StartJob and CancelJob events in the Spring context.
 * SchedulerUtils builds each job key from the two ids. The run's inputs travel on a trigger that
 * fires at once. The constructor registers the listener with no matcher, so it hears every job and
 * can chain the next step.
 */
package com.wellerix.migration.am2cm.server.quartz;

import com.wellerix.migration.cma.commons.quartz.CancelJob;
import com.wellerix.migration.cma.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.commons.quartz.StartJob;
import com.wellerix.migration.cma.commons.utils.SchedulerUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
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
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class SchedulerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerService.class);

    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    /**
     * Guards addJob only, and only within this service instance.
     */
    private final Lock lock = new ReentrantLock();

    private final Scheduler scheduler;
    private final GlobalCommandExecutorJobListener globalCommandExecutorJobListener;

    public SchedulerService(Scheduler scheduler, GlobalCommandExecutorJobListener globalCommandExecutorJobListener)
            throws SchedulerException {
        this.scheduler = scheduler;
        this.globalCommandExecutorJobListener = globalCommandExecutorJobListener;
        this.scheduler.getListenerManager().addJobListener(this.globalCommandExecutorJobListener);
    }

    public void addCommandExecutorJob(Long transitionId, Long transitionStepId) {
        JobDataMap jobDataMap = new JobDataMap();
        // These keys must match the setter names of CommandExecutorJob for the values to reach the
        // job.
        jobDataMap.put("am2cmRootDir", am2cmRootDir);
        jobDataMap.put("transitionId", transitionId);
        jobDataMap.put("transitionStepId", transitionStepId);
        JobDescriptor descriptor = JobDescriptor.builder()
                .commandExecutorJobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId))
                .jobDataMap(jobDataMap)
                .jobClass(CommandExecutorJob.class)
                .build();
        // The event handler is called directly rather than published. Scheduling therefore happens
        // on the caller's thread, and other StartJob listeners are not notified.
        addCommandExecutorJob(StartJob.builder()
                .jobDescriptor(descriptor)
                .source(this)
                .build());

    }

    @EventListener
    public void addCommandExecutorJob(StartJob startJob) {
        JobDescriptor jobDescriptor = startJob.getJobDescriptor();
        JobKey jobKey = jobDescriptor
                .getCommandExecutorJobKey();
        JobDetail jobDetail = createJobDetail(
                jobKey,
                jobDescriptor.getJobClass());


        // The job data goes on the trigger, not on the job detail. Each trigger therefore carries
        // its own ids and directory, and a job detail that is already stored needs no update.
        Trigger trigger = TriggerBuilder.newTrigger()
                .forJob(jobKey)
                .startNow()
                .usingJobData(jobDescriptor.getJobDataMap())
                .build();
        LOGGER.debug("triggering the {} jobKey", jobKey);

        addJob(jobDetail, trigger);

    }


    /**
     * No durability is requested, so Quartz removes the stored job once it has no triggers left,
     * and a later add stores it again.
     */
    private JobDetail createJobDetail(JobKey jobKey, Class<? extends Job> jobClazz) {
        return JobBuilder.newJob()
                .ofType(jobClazz)
                .withIdentity(jobKey)
                .build();
    }

    /**
     * The lock makes the exists check and the scheduling atomic within this service, so two
     * callers with one key do not both store the job detail. Scheduler failures are logged and
     * rethrown to the caller.
     */
    private void addJob(JobDetail jobDetail, Trigger trigger) {
        try {
            lock.lock();
            if (!scheduler.checkExists(jobDetail.getKey())) {
                scheduler.scheduleJob(jobDetail, trigger);
            } else {
                // The trigger was built with forJob, so it attaches to the job detail already
                // stored under this key.
                scheduler.scheduleJob(trigger);
            }
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while scheduling the job {}",
                    jobDetail.getKey(), e);
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    @EventListener
    public void stopCommandExecutorJob(CancelJob cancelJob) {

        try {
            // Quartz interrupts every running instance under this key. The returned flag, false
            // when none is running, is ignored.
            scheduler.interrupt(cancelJob.getJobKey());
        } catch (UnableToInterruptJobException e) {
            throw new RuntimeException(e);
        }
        LOGGER.debug("Cancel the {} jobKey", cancelJob.getJobKey());
    }

    public void stopCommandExecutorJob(Long transitionId) {
        // Passes null as the step id to the key builder. The key SchedulerUtils makes for null
        // decides which running job is interrupted.
        stopCommandExecutorJob(transitionId, null);
    }

    public void stopCommandExecutorJob(Long transitionId, Long transitionStepId) {
        stopCommandExecutorJob(CancelJob.builder()
                .jobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId))
                .source(this)
                .build());
    }
}

/*
 * Starts and cancels transition-step jobs on the injected Quartz scheduler. A step starts either
 * through the id-based method, which packs the root directory and ids into a JobDataMap, or
 * through a StartJob application event; both end in addJob, which stores the job if needed and
 * fires a one-shot trigger at once. Cancellation follows the same pattern with CancelJob and
 * Scheduler.interrupt, which reaches CommandExecutorJob.interrupt. The constructor registers the
 * global listener that chains each finished step to the next.
 */
package com.wellerix.migration.cma.core.quartz;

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

    /**
     * Read from the AM2CM_ROOT property and copied into the job data of every step this service
     * starts.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    /**
     * Per-instance lock used only by addJob.
     */
    private final Lock lock = new ReentrantLock();

    private final Scheduler scheduler;
    private final GlobalCommandExecutorJobListener globalCommandExecutorJobListener;

    public SchedulerService(Scheduler scheduler, GlobalCommandExecutorJobListener globalCommandExecutorJobListener) throws SchedulerException {
        this.scheduler = scheduler;
        this.globalCommandExecutorJobListener = globalCommandExecutorJobListener;

        // Registering here puts the listener in place before this service adds any job; a
        // SchedulerException fails bean creation.
        this.scheduler.getListenerManager().addJobListener(this.globalCommandExecutorJobListener);
    }

    /**
     * The job key is derived from the two ids, so starting the same step twice reuses one stored
     * job and only adds a new trigger.
     */
    public void addCommandExecutorJob(Long transitionId, Long transitionStepId) {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("am2cmRootDir", am2cmRootDir);
        jobDataMap.put("transitionId", transitionId);
        jobDataMap.put("transitionStepId", transitionStepId);

        JobDescriptor descriptor = JobDescriptor.builder()
                .commandExecutorJobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId))
                .jobDataMap(jobDataMap)
                .jobClass(CommandExecutorJob.class)
                .build();
        // Calls the event handler method directly rather than publishing the event, so the
        // StartJob is handled by this service alone, with this service as its source.
        addCommandExecutorJob(StartJob.builder()
                .jobDescriptor(descriptor)
                .source(this)
                .build());
    }

    @EventListener
    public void addCommandExecutorJob(StartJob startJob) {
        JobDescriptor jobDescriptor = startJob.getJobDescriptor();
        JobKey jobKey = jobDescriptor.getCommandExecutorJobKey();
        JobDetail jobDetail = createJobDetail(jobKey, jobDescriptor.getJobClass());
        // The job data rides on the trigger, not on the JobDetail, so each new trigger for an
        // already stored key carries its own ids; with startNow and no schedule it fires once,
        // immediately.
        Trigger trigger = TriggerBuilder.newTrigger()
                .forJob(jobKey)
                .startNow()
                .usingJobData(jobDescriptor.getJobDataMap())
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
     * The lock makes check-then-schedule atomic within this instance, so two calls for one key
     * don't both store the JobDetail, which Quartz rejects for an existing key. For a stored job
     * only a new trigger is added. Scheduling failures are logged and rethrown to the caller.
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
        } finally {
            lock.unlock();
        }
    }

    @EventListener
    public void stopCommandExecutorJob(CancelJob cancelJob) {
        try {
            // Interrupts instances of this key that are running now; the boolean result telling
            // whether any was found is ignored, so cancelling an idle key passes silently.
            scheduler.interrupt(cancelJob.getJobKey());
        } catch (UnableToInterruptJobException e) {
            throw new RuntimeException(e);
        }
        // Reached only when the interrupt call did not throw.
        LOGGER.debug("Cancel the {} jobKey", cancelJob.getJobKey());
    }

    /**
     * Passes a null step id; which job the resulting key names is up to
     * SchedulerUtils.createCommandExecutorJobKey.
     */
    public void stopCommandExecutorJob(Long transitionId) {
        stopCommandExecutorJob(transitionId, null);
    }

    /**
     * Builds the same key as addCommandExecutorJob for these ids, so it targets the job that call
     * started.
     */
    public void stopCommandExecutorJob(Long transitionId, Long transitionStepId) {
        stopCommandExecutorJob(CancelJob.builder()
                .jobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, transitionStepId))
                .source(this)
                .build());
    }
}

/*
 * Schedules, updates, unschedules and cancels Quartz jobs. A JobDescriptor is turned into a job
 * detail plus a single trigger and then registered. StartJob and CancelJob events are handled
 * after the publishing transaction commits, while CancelAllJobs is handled immediately in a new
 * transaction. A job's name doubles as the group name of its sub-jobs, so cancelling a job first
 * deletes and interrupts that group and then interrupts the job. One lock serializes scheduling,
 * unscheduling and cancel-all, so each exists check and the action that follows it see the same
 * state; single-job cancelling does not take the lock.
 */
package com.wellerix.migration.cma.master.core.quartz;

import com.wellerix.migration.cma.master.commons.quartz.CancelAllJobs;
import com.wellerix.migration.cma.master.commons.quartz.CancelJob;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.commons.quartz.SchedulerServiceProvider;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.validation.annotation.Validated;

/**
 * Provides methods to manage jobs asynchronously.
 */
@Validated
@Service
public class SchedulerService implements SchedulerServiceProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerService.class);

    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * This is an ordinary in-memory lock, so it only orders calls made through this object.
     */
    private final Lock lock = new ReentrantLock();

    private final Scheduler scheduler;

    public SchedulerService(final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void addJobListener(JobListener jobListener) throws SchedulerException {
        // Without a matcher, Quartz applies the listener to all jobs.
        scheduler.getListenerManager().addJobListener(jobListener);
    }

    /**
     * Under Spring's default after-commit phase, a rolled-back transaction never schedules the
     * job, and an event published with no active transaction is not delivered.
     */
    @TransactionalEventListener
    public void addCommandExecutorJob(final StartJob startJob) {
        final JobDescriptor jobDescriptor = startJob.getJobDescriptor();
        addJob(jobDescriptor);
    }

    /**
     * Spring's method validation rejects a null or invalid descriptor only for calls that go
     * through the bean proxy, not for the call from addCommandExecutorJob in this class.
     */
    public void addJob(@NotNull @Valid final JobDescriptor jobDescriptor) {
        final JobKey jobKey = jobDescriptor.jobKey();
        final JobDetail jobDetail = createJobDetail(jobKey, jobDescriptor.jobClass());
        // The job data goes on the trigger rather than the job detail, so each trigger carries its
        // own data.
        final TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger().forJob(jobKey);
        if (jobDescriptor.jobDataMap() != null) {
            triggerBuilder.usingJobData(jobDescriptor.jobDataMap());
        }
        if (jobDescriptor.scheduleBuilder() != null) {
            triggerBuilder.withSchedule(jobDescriptor.scheduleBuilder());
        }

        // A delay of 1 second or less, including zero or a negative value, starts the trigger
        // immediately; a delay of 5 starts it at the current time plus 5 seconds.
        if (jobDescriptor.startDelayInSeconds() <= 1) {
            triggerBuilder.startNow();
        } else {
            triggerBuilder.startAt(DateUtils.addSeconds(new Date(), jobDescriptor.startDelayInSeconds()));
        }

        final Trigger trigger = triggerBuilder.build();
        LOGGER.debug("triggering the {} jobKey", jobKey);
        addJob(jobDetail, trigger);
    }

    private JobDetail createJobDetail(final JobKey jobKey, final Class<? extends Job> jobClass) {
        // The job is built without storeDurably, so it is non-durable and Quartz drops it once its
        // last trigger is gone.
        return JobBuilder.newJob().ofType(jobClass).withIdentity(jobKey).build();
    }

    private void addJob(final JobDetail jobDetail, final Trigger trigger) {
        try {
            lock.lock();
            // A new key stores the job and the trigger together. An existing key only adds this
            // trigger to the stored job and keeps the job's class as it was.
            if (!scheduler.checkExists(jobDetail.getKey())) {
                scheduler.scheduleJob(jobDetail, trigger);
                LOGGER.info("Created the job {} with trigger {}", jobDetail.getKey(), trigger.getKey());
            } else {
                scheduler.scheduleJob(trigger);
                LOGGER.info("Updated the job {} with trigger {}", jobDetail.getKey(), trigger.getKey());
            }
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while scheduling the job {}", jobDetail.getKey(), e);
            // Scheduling failures are rethrown unchecked so the caller sees them; the cancel paths
            // below only log.
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    @TransactionalEventListener
    public void stopCommandExecutorJob(final CancelJob cancelJob) {
        final JobKey mainJobKey = cancelJob.getJobKey();
        try {
            // Sub-jobs are found through a group named after the main job. They are deleted and
            // interrupted first, then the main job is interrupted by its own key.
            abortJobs(getGroupMembers(mainJobKey.getName()));
            scheduler.interrupt(mainJobKey);
            LOGGER.debug("Cancel the {} jobKey", mainJobKey);
        } catch (SchedulerException e) {
            // Cancel failures are only logged, so this event handler does not throw
            // SchedulerException.
            LOGGER.error("An error occurred while stopping the group members of the job {}", mainJobKey, e);
        }
    }

    @Override
    public Set<JobKey> getGroupMembers(String groupKey) throws SchedulerException {
        return scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupKey));
    }

    @Override
    public long getNextFireTimeInMillis(final Set<JobKey> jobKeys, final long defaultDelay) {
        // The result is the wait until the earliest next fire time among all triggers of the given
        // jobs, and it is never less than defaultDelay. With a defaultDelay of 1000, a trigger due
        // in 4000 ms gives 4000, and one due in 200 ms or already overdue gives 1000. Null keys,
        // no triggers, or failed lookups give defaultDelay.
        long delay = defaultDelay;
        if (jobKeys != null) {
            delay = jobKeys.stream()
                    .flatMap(jobKey -> {
                        try {
                            return scheduler.getTriggersOfJob(jobKey)
                                    .stream()
                                    .map(Trigger::getNextFireTime)
                                    .filter(Objects::nonNull);
                        } catch (SchedulerException e) {
                            // A job whose triggers cannot be read is skipped rather than failing
                            // the whole computation.
                            return Stream.empty();
                        }
                    })
                    .sorted()
                    .findFirst()
                    .map(date -> Math.max(date.getTime() - new Date().getTime(), defaultDelay))
                    .orElse(defaultDelay);
        }
        LOGGER.debug("getNextFireTimeInMillis returning in {}", delay);
        return delay;
    }

    private void abortJobs(final Set<JobKey> jobGroup) {
        try {
            // Deleting first removes the jobs and their triggers so they cannot fire again. The
            // interrupts that follow then signal any instances still running. A failure in either
            // step is logged and does not stop the other.
            scheduler.deleteJobs(new ArrayList<>(jobGroup));
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while deleting the jobGroup {}", jobGroup, e);
        }
        jobGroup.forEach(key -> {
            try {
                // Quartz can only interrupt jobs that implement InterruptableJob; for any other
                // job it throws, and the error is logged here.
                scheduler.interrupt(key);
            } catch (SchedulerException e) {
                LOGGER.error("An error occurred while interrupting the jobs {}", key, e);
            }
        });
    }

    public void unScheduleJob(final JobKey jobKey) {
        try {
            lock.lock();
            if (scheduler.checkExists(jobKey)) {
                // All triggers of the job are removed. For a non-durable job, Quartz also deletes
                // the job once its last trigger is gone.
                scheduler.unscheduleJobs(scheduler.getTriggersOfJob(jobKey)
                        .stream()
                        .map(Trigger::getKey)
                        .toList());
                LOGGER.info("Unscheduled the job {}", jobKey);
            } else {
                LOGGER.warn("Job {} does not exist, cannot unschedule", jobKey);
            }
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while unscheduling the job {}", jobKey, e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * This runs as soon as the event is published, not after commit, inside its own new
     * transaction instead of joining the caller's.
     */
    @EventListener
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void abortAllJobs(final CancelAllJobs cancelAllJobs) {
        try {
            lock.lock();
            // Cluster-only mode aborts just the groups whose name contains
            // "ClusterCommandExecution", with letter case respected, and leaves the rest of the
            // scheduler data alone. Keys are filtered by group, so each group is kept or dropped
            // as a whole.
            if (cancelAllJobs.isOnlyClusterCommands()) {
                for (final String jobGroupName : scheduler.getJobGroupNames()) {
                    final Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(jobGroupName))
                            .stream()
                            .filter(jobKey -> StringUtils.contains(jobKey.getGroup(), "ClusterCommandExecution")).collect(Collectors.toSet());
                    abortJobs(jobKeys);
                }
            } else {
                for (final String jobGroupName : scheduler.getJobGroupNames()) {
                    final Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(jobGroupName));
                    abortJobs(jobKeys);
                }
                // After every group is aborted, clear deletes all remaining scheduling data,
                // including jobs, triggers and calendars.
                scheduler.clear();
            }
        } catch (SchedulerException e) {
            // A scheduler failure stops the abort loop partway; it is logged and not rethrown, and
            // the lock is still released in finally.
            LOGGER.error("An error occurred while aborting the jobs", e);
        } finally {
            lock.unlock();
        }
    }
}

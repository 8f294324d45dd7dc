/*
 * Wraps a Quartz Scheduler for the application. StartJob events build a job and trigger from a
 * JobDescriptor and schedule them. CancelJob events delete and interrupt a job's group.
 * CancelAllJobs events abort every job or only cluster-command jobs. getNextFireTimeInMillis turns
 * pending trigger times into a delay. One ReentrantLock serialises adding a job, unscheduling and
 * aborting everything, so their check-then-act steps do not interleave within this instance.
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
import java.util.List;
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
 * Service in charge of scheduling jobs inside the quartz scheduler
 */
@Validated
@Service
public class SchedulerService implements SchedulerServiceProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerService.class);

    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * The lock guards exists-then-schedule sequences inside this JVM only; it does not coordinate
     * other scheduler nodes.
     */
    private final Lock lock = new ReentrantLock();
    private final Scheduler scheduler;

    public SchedulerService(Scheduler scheduler) {

        this.scheduler = scheduler;
    }

    @Override
    public void addJobListener(JobListener jobListener) throws SchedulerException {

        scheduler.getListenerManager().addJobListener(jobListener);
    }

    /**
     * With Spring's default AFTER_COMMIT phase, the job is scheduled only once the publishing
     * transaction commits. Nothing is scheduled after a rollback, and an event published outside a
     * transaction is not delivered.
     */
    @TransactionalEventListener
    public void addCommandExecutorJob(StartJob startJob) {

        JobDescriptor jobDescriptor = startJob.getJobDescriptor();
        addJob(jobDescriptor);
    }

    /**
     * Spring method validation applies only to calls made through the bean proxy. The call from
     * addCommandExecutorJob is a self-call and reaches this method directly.
     */
    public void addJob(@NotNull @Valid JobDescriptor jobDescriptor) {

        JobKey jobKey = jobDescriptor.jobKey();

        JobDetail jobDetail = createJobDetail(jobKey, jobDescriptor.jobClass());

        // No trigger identity is given, so Quartz generates a unique trigger key. Each call
        // therefore adds a new trigger.
        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger()
            .forJob(jobKey);
        // Job data goes on the trigger and reaches the job through the context's merged data map.
        if (jobDescriptor.jobDataMap() != null) {
            triggerBuilder.usingJobData(jobDescriptor.jobDataMap());
        }
        // Without a schedule builder, Quartz uses a simple schedule that fires once.
        if(jobDescriptor.scheduleBuilder() != null) {
            triggerBuilder.withSchedule(jobDescriptor.scheduleBuilder());
        }
        // A delay of 1 second or less, including 0 or a negative value, fires immediately. For
        // example, 30 makes the trigger start 30 seconds from now.
        if (jobDescriptor.startDelayInSeconds() <= 1) {
            triggerBuilder.startNow();
        } else {
            triggerBuilder.startAt(DateUtils.addSeconds(new Date(), jobDescriptor.startDelayInSeconds()));
        }

        Trigger trigger = triggerBuilder.build();

        LOGGER.debug("triggering the {} jobKey", jobKey);
        addJob(jobDetail, trigger);
    }

    /**
     * The detail is built non-durable and carries no data of its own. Quartz removes it once no
     * trigger points at it.
     */
    private JobDetail createJobDetail(JobKey jobKey, Class<? extends Job> jobClass) {

        return JobBuilder
            .newJob()
            .ofType(jobClass)
            .withIdentity(jobKey)
            .build();
    }

    private void addJob(JobDetail jobDetail, Trigger trigger) {

        try {
            lock.lock();
            // If the key already exists, only the new trigger is attached. The freshly built
            // JobDetail, and so the descriptor's job class, is ignored. Holding the lock keeps
            // this check and the scheduling together.
            if (!scheduler.checkExists(jobDetail.getKey())) {
                scheduler.scheduleJob(jobDetail, trigger);
                LOGGER.info("Created the job {} with trigger {}", jobDetail.getKey(), trigger.getKey());
            } else {
                scheduler.scheduleJob(trigger);
                LOGGER.info("Updated the job {} with trigger {}", jobDetail.getKey(), trigger.getKey());
            }
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while scheduling the job {}", jobDetail.getKey(), e);
            // Scheduling failures reach the caller as an unchecked exception.
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Handles a cancel for one job. Errors are logged and not rethrown.
     */
    @TransactionalEventListener
    public void stopCommandExecutorJob(CancelJob cancelJob) {

        JobKey mainJobKey = cancelJob.getJobKey();
        try {
            // The main key's name is used as a group name. For example, a main job named "42"
            // cancels every job in group "42" first, and then interrupts the main job itself.
            Set<JobKey> jobGroup = getGroupMembers(mainJobKey.getName());
            abortJobs(jobGroup);
            scheduler.interrupt(mainJobKey);
            LOGGER.debug("Cancel the {} jobKey", mainJobKey);
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while stopping the group members of the job {}", mainJobKey, e);
        }
    }

    public Set<JobKey> getGroupMembers(String groupKey) throws SchedulerException {

        // The group name must match exactly.
        return scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupKey));
    }

    /**
     * Returns the milliseconds until the earliest next fire time among the given jobs' triggers,
     * never less than defaultDelay. For example, with a fire time 5000 ms ahead and a default of
     * 1000, it returns 5000. A fire time already past gives a negative difference, so it returns
     * 1000. A null set, no fire times, or a key whose lookup fails falls back to or skips to the
     * default.
     */
    public long getNextFireTimeInMillis(Set<JobKey> jobKeys, long defaultDelay) {

        long delay = defaultDelay;
        if (jobKeys != null) {
            delay = jobKeys.stream()
                .flatMap(jobKey -> {
                    try {
                        final List<? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
                        return triggers.stream()
                                .map(Trigger::getNextFireTime)
                                .filter(Objects::nonNull);
                    } catch (SchedulerException e) {
                        return Stream.empty();
                    }
                })
                .sorted()
                .findFirst().map(date -> Math.max(date.getTime() - new Date().getTime(), defaultDelay))
                .orElse(defaultDelay);
        }

        LOGGER.debug("getNextFireTimeInMillis returning in {}", delay);
        return delay;
    }

    /**
     * Deleting first removes the triggers so nothing fires again. Interrupting afterwards reaches
     * instances that are already running. Each failure is logged per key, so one failure does not
     * stop the rest.
     */
    private void abortJobs(Set<JobKey> jobGroup) {

        try {
            scheduler.deleteJobs(new ArrayList<>(jobGroup));
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while deleting the jobGroup {}", jobGroup, e);
        }

        jobGroup.forEach(key -> {
            try {
                scheduler.interrupt(key);
            } catch (SchedulerException e) {
                LOGGER.error("An error occurred while interrupting the jobs {}", key, e);
            }
        });
    }

    /**
     * Unschedules all triggers of the job identified by the jobKey.
     * If the job does not exist, only a warning is logged.
     *
     * @param jobKey the jobKey that identifies the job
     */
    public void unScheduleJob(JobKey jobKey) {
        // Removes every trigger of the job, which lets Quartz drop a non-durable job. Failures are
        // logged, not thrown.
        try {
            lock.lock();
            if (scheduler.checkExists(jobKey)) {
                scheduler.unscheduleJobs(
                        scheduler.getTriggersOfJob(jobKey).stream().map(Trigger::getKey).toList());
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
     * This is a plain EventListener, so it runs as soon as the event is published, inside a fresh
     * transaction. It holds the lock for the whole abort.
     */
    @EventListener
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void abortAllJobs(CancelAllJobs cancelAllJobs) {

        try {
            lock.lock();
            if (cancelAllJobs.isOnlyClusterCommands()) {
                for (String jobGroupName : scheduler.getJobGroupNames()) {
                    // The filter tests the group, which is the same for every key in this
                    // iteration. A group's keys are therefore all kept or all dropped, depending
                    // on whether the group name contains "ClusterCommandExecution".
                    Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(jobGroupName))
                        .stream()
                        .filter(jobKey ->
                            StringUtils.contains(jobKey.getGroup(), "ClusterCommandExecution"))
                        .collect(Collectors.toSet());

                    abortJobs(jobKeys);
                }
            } else {
                for (String jobGroupName : scheduler.getJobGroupNames()) {
                    Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(jobGroupName));

                    abortJobs(jobKeys);
                }

                // After each group is aborted, clear wipes all remaining jobs, triggers and
                // calendars from the scheduler store.
                scheduler.clear();
            }
        } catch (SchedulerException e) {
            LOGGER.error("An error occurred while aborting the jobs", e);
        } finally {
            lock.unlock();
        }
    }
}

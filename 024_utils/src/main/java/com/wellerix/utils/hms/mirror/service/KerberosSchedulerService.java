package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.KerberosPreferences;
import com.wellerix.utils.hms.mirror.domain.preferences.KerberosStatus;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.scheduling.support.SimpleTriggerContext;
import org.springframework.stereotype.Service;

/**
 * Scheduler service for automatic Kerberos ticket refresh.
 * Only active when the hms-mirror.kerberos.scheduler.enabled property is true.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.kerberos.scheduler.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
@EnableScheduling
public class KerberosSchedulerService {

    private final KerberosTicketService ticketService;
    private final KerberosPreferencesService preferencesService;
    private final TaskScheduler taskScheduler;
    private ScheduledFuture<?> scheduledTask;
    private LocalDateTime nextScheduledRefresh;

    // Refresh ticket 1 hour before expiration
    private static final long REFRESH_BEFORE_EXPIRY_MINUTES = 60;

    public KerberosSchedulerService(KerberosTicketService ticketService,
                                    KerberosPreferencesService preferencesService,
                                    TaskScheduler taskScheduler) {
        this.ticketService = ticketService;
        this.preferencesService = preferencesService;
        this.taskScheduler = taskScheduler;
    }

    /**
     * Initialize scheduler with a small delay, so the service is fully
     * constructed before being used.
     */
    @PostConstruct
    public void initialize() {
        // Deferred 5 seconds so that startup is not blocked by ticket work. Any exception leads to
        // a 5-minute retry, which runs executeRefresh rather than this initialization.
        taskScheduler.schedule(() -> {
            try {
                if (preferencesService.isConfigured()) {
                    log.info("Kerberos credentials configured, initializing scheduler");
                    initializeScheduler();
                } else {
                    log.debug("No Kerberos credentials configured, scheduler not started");
                }
            } catch (Exception e) {
                log.error("Failed to initialize Kerberos scheduler", e);
                // Schedule a retry in 5 minutes
                scheduleAtTime(LocalDateTime.now().plusMinutes(5));
            }
        }, new Date(System.currentTimeMillis() + 5000)); // Wait 5 seconds before initialization

        log.info("Kerberos scheduler initialization scheduled to run in 5 seconds");
    }

    /**
     * Initialize scheduler based on current preferences and ticket status.
     */
    public void initializeScheduler() throws RepositoryException {
        initializeScheduler(0);
    }

    private void initializeScheduler(int depth) throws RepositoryException {
        // Calls at depths 0, 1 and 2 run and depth 3 returns, so this path makes at most three
        // immediate refreshes.
        if (depth > 2) {
            log.warn("Kerberos scheduler initialization exceeded max depth ({}), stopping recursion", depth);
            return;
        }
        Optional<KerberosPreferences> prefsOpt = preferencesService.getPreferences();
        if (prefsOpt.isEmpty()) {
            log.warn("Cannot initialize scheduler: no preferences configured");
            return;
        }

        KerberosPreferences prefs = prefsOpt.get();

        // Get current ticket status
        KerberosStatus status = ticketService.getTicketStatus();
        if (!status.isTicketValid()) {
            log.info("No valid ticket found, attempting initialization");
            status = ticketService.refreshOrReinitialize();
            if (!status.isTicketValid()) {
                log.error("Failed to initialize Kerberos ticket: {}", status.getErrorMessage());
                // Schedule a retry in 5 minutes
                scheduleAtTime(LocalDateTime.now().plusMinutes(5));
                log.info("Scheduled retry for Kerberos initialization in 5 minutes");
                return;
            }
        }

        // Schedule next refresh based on ticket expiration or configured schedule
        if (status.getExpirationTime() != null) {
            LocalDateTime expiryTime = status.getExpirationTime();
            LocalDateTime refreshTime = expiryTime.minusMinutes(REFRESH_BEFORE_EXPIRY_MINUTES);

            // For example, with expiry 10:00 the refresh time is 09:00. At 08:56 the limit is
            // 09:01, so the refresh runs now. At 08:50 the limit is 08:55, so it is scheduled for
            // 09:00.
            if (refreshTime.isBefore(LocalDateTime.now().plusMinutes(5))) {
                // Ticket expires soon, refresh immediately
                log.info("Ticket expires soon, refreshing immediately");
                // executeRefresh already reschedules on its own. The recursive call then re-reads
                // the ticket status and may replace that schedule with a cron or expiry-based one.
                executeRefresh();
                // Retry initialization after refresh (with depth limit)
                initializeScheduler(depth + 1);
            } else {
                // Schedule based on expiration or cron
                if (prefs.isRefreshEnabled()) {
                    // A configured cron schedule takes priority over the known expiry time.
                    scheduleWithCron(prefs.getRefreshSchedule());
                } else {
                    scheduleAtTime(refreshTime);
                }
                log.info("Kerberos ticket scheduler initialized. Next refresh: {}", nextScheduledRefresh);
            }
        } else {
            log.warn("Cannot determine ticket expiration time, using default schedule");
            // When the expiry is unknown and cron refresh is disabled, nothing is scheduled.
            if (prefs.isRefreshEnabled()) {
                scheduleWithCron(prefs.getRefreshSchedule());
            }
        }
    }

    /**
     * Schedule refresh using cron expression.
     */
    private synchronized void scheduleWithCron(String cronExpression) {
        // The old task is cancelled only after the cron expression is parsed. An invalid expression
        // makes the constructor throw, the catch only logs it, and the existing task stays scheduled.
        try {
            CronTrigger trigger = new CronTrigger(cronExpression);
            cancelCurrentTask();
            scheduledTask = taskScheduler.schedule(this::executeRefresh, trigger);

            // Get next execution time
            Date nextExecution = trigger.nextExecutionTime(new SimpleTriggerContext());
            if (nextExecution != null) {
                nextScheduledRefresh = LocalDateTime.ofInstant(nextExecution.toInstant(), ZoneId.systemDefault());
            }

            log.info("Scheduled Kerberos refresh with cron: {}, next execution: {}", cronExpression, nextScheduledRefresh);
        } catch (Exception e) {
            log.error("Failed to schedule refresh with cron expression: {}", cronExpression, e);
        }
    }

    /**
     * Schedule refresh at specific time.
     */
    private synchronized void scheduleAtTime(LocalDateTime refreshTime) {
        cancelCurrentTask();

        // LocalDateTime values throughout are taken in the system default zone, the same zone as
        // LocalDateTime.now().
        Date startTime = Date.from(refreshTime.atZone(ZoneId.systemDefault()).toInstant());
        scheduledTask = taskScheduler.schedule(this::executeRefresh, startTime);
        nextScheduledRefresh = refreshTime;

        log.info("Scheduled Kerberos refresh at: {}", nextScheduledRefresh);
    }

    /**
     * Execute the refresh task.
     */
    private void executeRefresh() {
        log.info("Executing scheduled Kerberos ticket refresh");

        try {
            KerberosStatus status = ticketService.refreshOrReinitialize();

            if (status.isTicketValid()) {
                log.info("Kerberos ticket refreshed successfully. Expires: {}", status.getExpirationTime());

                // Schedule next refresh
                Optional<KerberosPreferences> prefsOpt = preferencesService.getPreferences();
                boolean cronEnabled = prefsOpt.isPresent() && prefsOpt.get().isRefreshEnabled();
                if (status.getExpirationTime() != null && !cronEnabled) {
                    LocalDateTime nextRefresh = status.getExpirationTime().minusMinutes(REFRESH_BEFORE_EXPIRY_MINUTES);
                    // If the ticket expires within 60 minutes this time is already past, so the
                    // next refresh is held at least 5 minutes out.
                    if (nextRefresh.isBefore(LocalDateTime.now().plusMinutes(5))) {
                        nextRefresh = LocalDateTime.now().plusMinutes(5);
                    }
                    scheduleAtTime(nextRefresh);
                } else {
                    // Fall back to cron schedule
                    if (cronEnabled) {
                        scheduleWithCron(prefsOpt.get().getRefreshSchedule());
                    }
                }
            } else {
                log.error("Failed to refresh Kerberos ticket: {}", status.getErrorMessage());
                // Schedule a retry in 5 minutes
                scheduleAtTime(LocalDateTime.now().plusMinutes(5));
            }
        } catch (Exception e) {
            log.error("Error during Kerberos ticket refresh", e);
            // Schedule a retry in 5 minutes
            scheduleAtTime(LocalDateTime.now().plusMinutes(5));
        }
    }

    /**
     * Manually trigger a refresh.
     */
    public KerberosStatus manualRefresh() {
        log.info("Manual Kerberos ticket refresh requested");

        try {
            KerberosStatus status = ticketService.refreshOrReinitialize();

            if (status.isTicketValid() && status.getExpirationTime() != null) {
                // Reschedule next refresh
                LocalDateTime nextRefresh = status.getExpirationTime().minusMinutes(REFRESH_BEFORE_EXPIRY_MINUTES);
                // An invalid ticket or an unknown expiry leaves the existing schedule untouched.
                scheduleAtTime(nextRefresh);
            }

            return status;
        } catch (Exception e) {
            log.error("Failed to manually refresh ticket", e);
            // Failures are returned as an invalid status rather than thrown to the caller.
            return KerberosStatus.builder()
                    .ticketValid(false)
                    .errorMessage("Failed to refresh: " + e.getMessage())
                    .build();
        }
    }

    /**
     * Update schedule when preferences change.
     */
    public void updateSchedule(KerberosPreferences preferences) {
        log.info("Updating Kerberos refresh schedule");

        try {
            if (preferences.isRefreshEnabled()) {
                scheduleWithCron(preferences.getRefreshSchedule());
            } else {
                // Use ticket expiration instead
                KerberosStatus status = ticketService.getTicketStatus();
                // With cron disabled and no valid ticket, whatever task is currently scheduled
                // keeps running.
                if (status.isTicketValid() && status.getExpirationTime() != null) {
                    LocalDateTime nextRefresh = status.getExpirationTime().minusMinutes(REFRESH_BEFORE_EXPIRY_MINUTES);
                    scheduleAtTime(nextRefresh);
                }
            }
        } catch (Exception e) {
            log.error("Failed to update Kerberos refresh schedule", e);
        }
    }

    /**
     * Stop the scheduler.
     */
    public void stopScheduler() {
        log.info("Stopping Kerberos refresh scheduler");
        cancelCurrentTask();
    }

    /**
     * Get next scheduled refresh time.
     */
    public Optional<LocalDateTime> getNextRefreshTime() {
        // This stays empty until something is scheduled, and it is not cleared when the task is
        // cancelled.
        return Optional.ofNullable(nextScheduledRefresh);
    }

    /**
     * Check if scheduler is running.
     */
    public boolean isSchedulerRunning() {
        // This is false before the first schedule and after a cancellation. A cron task is only
        // done once it has been cancelled.
        return scheduledTask != null && !scheduledTask.isDone();
    }

    /**
     * Cancel current scheduled task.
     */
    private synchronized void cancelCurrentTask() {
        if (scheduledTask != null && !scheduledTask.isDone()) {
            // Passing false lets a refresh that is already running finish. That matters because
            // executeRefresh reschedules through this method while it is itself the current task,
            // so interrupting it would cut short its own rescheduling.
            scheduledTask.cancel(false);
            log.debug("Cancelled existing Kerberos refresh task");
        }
    }

    /**
     * Shutdown scheduler on application exit.
     */
    @PreDestroy
    public void shutdown() {
        log.info("Shutting down Kerberos scheduler");
        cancelCurrentTask();
    }
}

/*
 * Abstracts Quartz scheduler queries: the job keys in a named group, registering a job listener,
 * and the next fire time in milliseconds across a set of jobs. Each method may throw
 * SchedulerException.
 */
package com.wellerix.migration.cma.master.commons.quartz;

import java.util.Set;

import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.SchedulerException;

public interface SchedulerServiceProvider {

    Set<JobKey> getGroupMembers(String groupName) throws SchedulerException;

    void addJobListener(final JobListener jobListener) throws SchedulerException;

    long getNextFireTimeInMillis(final Set<JobKey> jobKeys, final long defaultIfIrrelevant) throws SchedulerException;

}

/*
 * Final-field bundle of a Quartz job key, data map and Job class, built with Lombok and read
 * through getters.
 */
package com.wellerix.migration.cma.commons.quartz;

import lombok.Builder;
import lombok.Getter;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobKey;

@Getter
public class JobDescriptor {

  private final JobKey commandExecutorJobKey;

  private final JobDataMap jobDataMap;

  /**
   * Typed as a Job subclass, so classes that are not Quartz jobs fail at compile time.
   */
  private final Class<? extends Job> jobClass;

  @Builder
  public JobDescriptor(JobKey commandExecutorJobKey, JobDataMap jobDataMap,
      Class<? extends Job> jobClass) {
    this.commandExecutorJobKey = commandExecutorJobKey;
    this.jobDataMap = jobDataMap;
    this.jobClass = jobClass;
  }
}

/*
 * Spring application event holding one Quartz JobKey, created through a Lombok builder.
 */
package com.wellerix.migration.cma.commons.quartz;

import lombok.Builder;
import lombok.Getter;

import org.quartz.JobKey;
import org.springframework.context.ApplicationEvent;

@Getter
public class CancelJob extends ApplicationEvent {

  private final JobKey jobKey;

  @Builder
  public CancelJob(Object source, JobKey jobKey) {
    // EventObject throws IllegalArgumentException on a null source, so the builder's source must
    // be set.
    super(source);
    this.jobKey = jobKey;
  }
}

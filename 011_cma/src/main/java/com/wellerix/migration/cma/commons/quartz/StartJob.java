/*
 * Spring application event wrapping one JobDescriptor, built through Lombok.
 */
package com.wellerix.migration.cma.commons.quartz;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class StartJob extends ApplicationEvent {

  private final JobDescriptor jobDescriptor;

  @Builder
  public StartJob(Object source, JobDescriptor jobDescriptor) {
    // A null source makes this call throw IllegalArgumentException through EventObject.
    super(source);
    this.jobDescriptor = jobDescriptor;
  }
}

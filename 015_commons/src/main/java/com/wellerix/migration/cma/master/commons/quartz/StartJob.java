/*
 * Spring application event carrying a JobDescriptor that describes a Quartz job to schedule; the
 * Lombok builder on the constructor sets both the source and the descriptor.
 */
package com.wellerix.migration.cma.master.commons.quartz;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

public class StartJob extends ApplicationEvent {

    @Getter private final JobDescriptor jobDescriptor;

    @Builder
    public StartJob(Object source, JobDescriptor jobDescriptor) {
        super(source);
        this.jobDescriptor = jobDescriptor;
    }
}

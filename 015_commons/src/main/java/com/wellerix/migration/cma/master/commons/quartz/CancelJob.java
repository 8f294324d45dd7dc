/*
 * Spring application event that names one Quartz job, by its JobKey, to cancel; the Lombok builder
 * on the constructor sets both source and key.
 */
package com.wellerix.migration.cma.master.commons.quartz;

import lombok.Builder;
import lombok.Getter;

import org.quartz.JobKey;
import org.springframework.context.ApplicationEvent;

public class CancelJob extends ApplicationEvent {

    @Getter private final JobKey jobKey;

    @Builder
    public CancelJob(Object source, JobKey jobKey) {
        super(source);
        this.jobKey = jobKey;
    }
}

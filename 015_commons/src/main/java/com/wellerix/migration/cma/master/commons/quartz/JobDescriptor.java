package com.wellerix.migration.cma.master.commons.quartz;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Builder;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;

/**
 * Describes a Quartz job to schedule: its key, data map, job class, start delay and schedule.
 */
@Builder
public record JobDescriptor(
        @NotNull JobKey jobKey,
        JobDataMap jobDataMap,
        @NotNull Class<? extends Job> jobClass,
        int startDelayInSeconds,
        ScheduleBuilder<?> scheduleBuilder) implements Serializable {

}

/*
 * Registers a global gRPC exception interceptor and a startup listener that schedules the command
 * status processor job with the cron expression from CommandStatusProperties. The listener bean
 * exists only when test-instance is absent or set to false, and it carries the MasterInstance
 * marker.
 */
package com.wellerix.migration.cma.master.grpc;

import com.wellerix.migration.cma.master.commons.instances.MasterInstance;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.core.quartz.SchedulerService;
import com.wellerix.migration.cma.master.grpc.commands.CommandStatusProcessorJob;
import com.wellerix.migration.cma.master.grpc.commands.CommandStatusProperties;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.interceptor.GrpcGlobalServerInterceptor;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobKey;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;

@Slf4j
@Configuration
class MasterConfiguration {

  /** Register the global gRPC exception interceptor on the server side. */
  @GrpcGlobalServerInterceptor
  GlobalExceptionInterceptor globalExceptionInterceptor() {
    return new GlobalExceptionInterceptor();
  }

  @Bean
  @MasterInstance
  @ConditionalOnProperty(name = "test-instance", matchIfMissing = true, havingValue = "false")
  ApplicationListener<ContextRefreshedEvent> startUpAppListener(
      final SchedulerService schedulerService,
      final CommandStatusProperties commandStatusProperties) {
    return event -> {
      // Only the root context, which has no parent, schedules the job, so refresh events from
      // child contexts don't add it again.
      if (event.getApplicationContext().getParent() == null) {
        final var jobKey = JobKey.jobKey("commandStatusProcessorJob");
        // The fixed key is unscheduled before the job is added, so a later refresh re-adds the job
        // with the current cron expression.
        schedulerService.unScheduleJob(jobKey);
        // An unparsable cron expression makes cronSchedule throw a runtime exception inside the
        // refresh event.
        schedulerService.addJob(
            JobDescriptor.builder()
                .jobKey(jobKey)
                .jobClass(CommandStatusProcessorJob.class)
                .scheduleBuilder(
                    CronScheduleBuilder.cronSchedule(commandStatusProperties.getCronExpression()))
                .build());
      }
    };
  }
}

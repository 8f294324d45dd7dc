/*
 * Binds cma.command.status settings; cronExpression defaults to a Quartz expression firing at
 * seconds 0 and 30 of every minute.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties(prefix = "cma.command.status")
public class CommandStatusProperties {

    // cron expression for command status job
    private String cronExpression = "0/30 * * * * ?";
}

/*
 * Spring-bound settings under cma.command.status for the status sender job: its Quartz cron
 * schedule and the number of statuses per request, with defaults applied in the constructor.
 */
package com.wellerix.migration.cma.agent.core.commands;

import lombok.Builder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Builder
@ConfigurationProperties(prefix = "cma.command.status")
public record CommandStatusProperties(String cronExpression, Integer partitionSize) {

  public CommandStatusProperties(String cronExpression, Integer partitionSize) {
    this.cronExpression = StringUtils.isNotBlank( cronExpression) ? cronExpression : "0/30 * * * * ?"; // Default to every 30 seconds
    // Null, 0 or -5 all become 100.
    this.partitionSize = partitionSize != null && partitionSize > 0 ? partitionSize : 100; // Default partition size
  }
}

/*
 * Quartz job that drains the status event cache: it takes the events created before the run's
 * start time, sends them to the master, and then removes those same events from the cache.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class CommandStatusSenderJob implements Job {
  @Autowired
  private CommandStatusMasterClient commandStatusMasterClient;

  @Autowired
  private CommandStatusEventCache commandStatusEventCache;

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    try {
      if(commandStatusEventCache.size() == 0) {
        LOGGER.trace("commandStatusCache is empty, skipping publishing command execution status events");
        return;
      }

      // One timestamp bounds both the read and the removal, so events added while sending stay
      // cached for the next run.
      long sendExecutionStatusThreshold = System.currentTimeMillis();
      LOGGER.trace("Processing commandStatusCache with {} items", commandStatusEventCache.size());

      List<CommandExecStatusEvent> commandExecutionStatus = commandStatusEventCache.getEventsCreatedBefore(sendExecutionStatusThreshold);

      if (commandExecutionStatus.isEmpty()) {
        LOGGER.trace("No command status events to send");
        return;
      }

      LOGGER.trace("Sending {} command status events to master", commandExecutionStatus.size());
      commandStatusMasterClient.sendCommandState(commandExecutionStatus);

      // Reached only when sending returned normally; if it throws, the events stay cached and are
      // sent again on a later run.
      commandStatusEventCache.removeItemsCreatedBefore(sendExecutionStatusThreshold);

    } catch (Exception e) {
      throw new JobExecutionException(e);
    }
  }
}

/*
 * A Quartz job that republishes a batch of cluster command execution requests as Spring
 * application events, one event per request, in list order.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;

import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

@Slf4j
public class ClusterCommandExecRequestJob implements Job {

    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    @Setter
    private List<ClusterCommandExecRequest> requests;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // A null or empty request list ends the run with a warning instead of failing the job, and
        // nothing is published.
        if (requests == null || requests.isEmpty()) {
            log.warn("No ClusterCommandExecRequests to process.");
            return;
        }

        for (ClusterCommandExecRequest request : requests) {
            applicationEventPublisher.publishEvent(request);
        }
    }
}

/*
 * Spring application event asking for all jobs to be cancelled; when the flag is true, the request
 * is limited to cluster commands.
 */
package com.wellerix.migration.cma.master.commons.quartz;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

public class CancelAllJobs extends ApplicationEvent {

    @Getter private final boolean onlyClusterCommands;

    public CancelAllJobs(Object source, boolean onlyClusterCommands) {
        super(source);
        this.onlyClusterCommands = onlyClusterCommands;
    }
}

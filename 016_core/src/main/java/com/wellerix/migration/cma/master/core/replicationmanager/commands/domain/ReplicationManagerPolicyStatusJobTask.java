package com.wellerix.migration.cma.master.core.replicationmanager.commands.domain;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.quartz.JobKey;

/**
 * Data for the next execution of the job in the Job scheduler to
 * retrieve the status of the policies.
 *
 */
@Builder
@Data
public class ReplicationManagerPolicyStatusJobTask implements Serializable {

    private List<RMPolicyView> rmPolicyViews;

    private Long executionCommandId;

    private Long transitionId;

    private int delayInSeconds;

    private String parentJobKeyName;

    private JobKey jobKey;

    private BasicAuthRestServer rmApiRestServer;

}

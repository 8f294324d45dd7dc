/*
 * Starts the status check for a transition's replication-manager policies. For a transition
 * command execution, it loads the transition, refreshes the transition context, fetches the
 * policies to check and marks each view SUBMITTED. It then builds an authenticated client for the
 * replication-manager API at the location chosen from the transition's source and target. If there
 * are policies, it publishes a status job carrying the views, the REST server and a parent job key
 * built from the transition and step ids, and returns that job's JobKey. Otherwise it appends a
 * note to the execution log and returns null, and API errors are rethrown as
 * CommandExecutionException.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyGeneratorProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationManagerPolicyStatusJobTask;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@Slf4j
public class ReplicationManagerPolicyStatusCommand implements ClusterJavaCommand {

    private final RMPolicyGeneratorProvider rmPolicyGeneratorProvider;
    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final TransitionContextManager transitionContextManager;
    private final TransitionService transitionService;
    private final CredentialService credentialService;

    /**
     * Returns null for any execution that is not a TransitionCommandExecution and also when no
     * policies are found. In both cases null means no job was published.
     */
    @Override
    @Transactional
    public JobKey performCommand(CommandExecution clusterCommandExecution)
            throws CommandExecutionException {
        if (clusterCommandExecution instanceof TransitionCommandExecution executionInstance) {
            Long transitionId = executionInstance.getTransitionCommand().getTransitionId();
            Transition transition = transitionService.getTransition(transitionId);
            // The context is set to this transition before the lookups that follow.
            transitionContextManager.updateTransitionContext(transition);
            try {
                // Let's determine which Policy names to check.
                List<RMPolicyView> policyViews = rmPolicyGeneratorProvider.getRmPoliciesForStatusCheck(transitionId);
                // Each view's state is overwritten with SUBMITTED before the views go to the job,
                // whatever state the provider returned.
                policyViews.forEach(policyView -> policyView.setRmPolicyState(RMPolicyState.SUBMITTED));
                ClusterLocationType replicationLocationType = ReplicationManagerClient.getReplicationManagerLocation(
                        transition.getSource(), transition.getTarget());
                Credential rmAppCredential = credentialService.getReplicationmanagerCredential(true);
                BasicAuthRestServer authRestServer = new ReplicationManagerUtils().createRmApiRestServer(replicationLocationType,
                        transition, rmAppCredential);
                log.trace("Using RM API server: {}, user: {}", authRestServer.getServerUrl(),
                        authRestServer.getUsername());
                // The credential and REST server are resolved before this check, so their lookups
                // run, and any ApiException they raise surfaces, even when there is nothing to
                // check.
                if (policyViews.isEmpty()) {
                    transitionCommandExecutionService.appendLogContents(executionInstance.getId(),
                            "\nNo SUBMITTED policy names found for transition id " + transitionId, null);
                    return null;
                }
                return transitionCommandExecutionService.publishReplicationManagerPolicyStatusJob(ReplicationManagerPolicyStatusJobTask.builder()
                        .rmPolicyViews(policyViews)
                        .transitionId(transitionId)
                        .executionCommandId(clusterCommandExecution.getId())
                        .parentJobKeyName(SchedulerUtils
                                .createCommandExecutorJobKey(transitionId, executionInstance.getTransitionStepId())
                                .getName())
                        .rmApiRestServer(authRestServer)
                        .build());
            } catch (ApiException e) {
                // API failures reach the caller as CommandExecutionException, the checked
                // exception this method declares.
                throw new CommandExecutionException(e);
            }
        }

        return null;
    }
}

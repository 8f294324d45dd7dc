/*
 * Starts polling of Replication Manager policy status for a transition step. It takes a transition
 * command execution, loads the transition and makes it the current context. It then fetches the
 * transition's policies to check and builds an authenticated REST server for the chosen
 * Replication Manager location. Finally it publishes a ReplicationManagerPolicyStatusJobTask that
 * the polling job picks up. The method returns the scheduled job's key, or null when there is
 * nothing to poll.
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
     * Runs in one transaction. Any other input type, or an empty policy list, returns null and
     * schedules nothing.
     */
    @Override
    @Transactional
    public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
        // need an instance of TransitionCommandExecution
        if (clusterCommandExecution instanceof TransitionCommandExecution executionInstance) {
            Long transitionId = executionInstance.getTransitionCommand().getTransitionId();
            Transition transition = transitionService.getTransition(transitionId);
            // Sets this transition as the current one in the shared context manager before any of
            // the policy, credential or server lookups below run.
            transitionContextManager.updateTransitionContext(transition);

            try {
                List<RMPolicyView> policyViews = rmPolicyGeneratorProvider.getRmPoliciesForStatusCheck(transitionId);
                // Resets every view to SUBMITTED in memory only. SUBMITTED is not a terminal
                // state, so the polling job's isPolicyNotComplete keeps each view pending on its
                // first run, whatever state was stored before.
                policyViews.forEach(policyView -> policyView.setRmPolicyState(RMPolicyState.SUBMITTED));
                ClusterLocationType replicationLocationType =
                        ReplicationManagerClient.getReplicationManagerLocation(transition.getSource(), transition.getTarget());
                Credential rmAppCredential = credentialService.getReplicationmanagerCredential(true);
                // The server is built before the empty-list check, so a failure while building it
                // surfaces even when there are no policies to poll.
                BasicAuthRestServer authRestServer = new ReplicationManagerUtils().createRmApiRestServer(replicationLocationType, transition, rmAppCredential);
                log.trace("Using RM API server: {}, user: {}", authRestServer.getServerUrl(), authRestServer.getUsername());

                // With no policies, a note goes to the execution log and no job is published.
                if (policyViews.isEmpty()) {
                    transitionCommandExecutionService.appendLogContents(executionInstance.getId(),
                            "\nNo SUBMITTED policy names found for transition id " + transitionId, null);
                    return null;
                }
                // The execution id lets the job append logs and set the exit code on this command.
                // The parent job key name links the job to the command executor job for this
                // transition step.
                return transitionCommandExecutionService.publishReplicationManagerPolicyStatusJob(ReplicationManagerPolicyStatusJobTask.builder()
                        .rmPolicyViews(policyViews)
                        .transitionId(transitionId)
                        .executionCommandId(clusterCommandExecution.getId())
                        .parentJobKeyName(SchedulerUtils.createCommandExecutorJobKey(transitionId, executionInstance.getTransitionStepId()).getName())
                        .rmApiRestServer(authRestServer)
                        .build()
                );
            } catch (ApiException e) {
                // Only ApiException is wrapped here; other runtime exceptions propagate unchanged.
                throw new CommandExecutionException(e);
            }
        }
        return null;
    }
}

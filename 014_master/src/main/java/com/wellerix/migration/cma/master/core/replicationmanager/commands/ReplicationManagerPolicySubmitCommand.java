/*
 * Submits replication-manager policies for one transition step and records the state each
 * submission returns. performCommand accepts only transition executions and hands them to
 * performPolicySubmitCommand. That method loads the step and its transition, then refreshes and
 * reads the NEW policies for the step's service. It binds source and target classic clusters to
 * each policy, creates cloud credentials and Ozone peers, and finally submits the policies one by
 * one, saving the returned state. Binding clusters must come before the credential and peer steps,
 * because both read the cluster views that binding attaches to the policy objects.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterMapper;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyGeneratorProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.quartz.JobKey;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton whose constructor is generated by Lombok from the final fields below.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class ReplicationManagerPolicySubmitCommand implements ClusterJavaCommand {

    /**
     * Generates and lists per-service policies (hdfs, hive, hbase) for a transition.
     */
    private final RMPolicyGeneratorProvider rmPolicyGeneratorProvider;
    /**
     * Persists classic-cluster bindings and policy states, keyed by transition id and policy name.
     */
    private final RMPolicyProvider rmPolicyService;
    private final TransitionStepService transitionStepService;
    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final ClassicClusterProvider classicClusterProvider;
    private final TransitionContextManager transitionContextManager;
    private final CredentialService credentialService;
    private final ReplicationManagerAppService replicationManagerAppService;

    /**
     * Runs in one Spring transaction, so the cluster bindings and state updates saved during
     * submission share it.
     */
    @Override
    @Transactional
    public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
        // Any CommandExecution that is not a TransitionCommandExecution is rejected rather than
        // ignored.
        if (clusterCommandExecution instanceof TransitionCommandExecution executionInstance) {
            return performPolicySubmitCommand(executionInstance,  executionInstance.getId());
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " +
                    clusterCommandExecution.getClass().getName());
        }
    }

    /**
     * Returns null on every normal path, so no Quartz job key is ever handed back; the execution
     * id is used only to append to that execution's log.
     */
    public JobKey performPolicySubmitCommand(TransitionCommandExecution executionInstance, Long executionId)
            throws CommandExecutionException {
        Long transitionId = executionInstance.getTransitionCommand().getTransitionId();
        TransitionStep transitionStep = transitionStepService.getTransitionStep(
                transitionId, executionInstance.getTransitionStepId()
        );
        Transition transition = transitionStep.getTransition();
        ManagedCluster sourceCluster = transition.getSource();
        ManagedCluster targetCluster = transition.getTarget();
        // The shared transition context is updated before any RM location, credential or client
        // lookup happens below.
        transitionContextManager.updateTransitionContext(transition);

        try {
            // One location type drives both the REST server built below and which client
            // implementation is returned, so the two always match.
            ClusterLocationType replicationLocationType = ReplicationManagerClient.getReplicationManagerLocation(sourceCluster, targetCluster);
            Credential rmAppCredential = credentialService.getReplicationmanagerCredential(true);
            BasicAuthRestServer authRestServer = new ReplicationManagerUtils()
                    .createRmApiRestServer(replicationLocationType, transition, rmAppCredential);
            log.debug("Using RM API server: {}, user: {}",
                    authRestServer.getServerUrl(), authRestServer.getUsername());
            ReplicationManagerClient rmClient = ReplicationManagerClient.getClientInstance(replicationLocationType);

            // Log text uses %n through formatted(), while the literal messages further down use \n
            // directly.
            transitionCommandExecutionService.appendLogContents(executionId,"%nStart generate %s policy requests%n"
                    .formatted(transitionStep.getServiceName()), null);

            // Refreshing first lets policies generated by this refresh show up in the NEW-state
            // query on the next line; an unknown service name throws here, before anything is
            // read.
            refreshRmPolicies(transitionStep, transitionId);
            List<? extends RMPolicyView> policyRequests = getRmPolicies(transitionStep, transitionId);

            // An empty list means no policy is in NEW state, so the method stops before touching
            // clusters, credentials or peers, and writes the message to both the normal and the
            // error log.
            if (policyRequests.isEmpty()) {
                transitionCommandExecutionService.appendLogContents(executionId,
                        "\nNo new policy to submit\n", "No new policy to submit\n");
                log.debug("No new policies to submit for transition: {}", transitionId);
                return null;
            }
            transitionCommandExecutionService.appendLogContents(executionId,
                    "%nGenerated %d %s policy requests%n".formatted(policyRequests.size(), transitionStep.getServiceName()), null);

            // Must run first: it replaces each policy's cluster views with the saved ones that
            // createCredentials and createPeers read.
            setClassicCluster(replicationLocationType, transition, policyRequests);
            createCredentials(executionId, transition, rmClient, policyRequests, authRestServer);
            createPeers(policyRequests, rmClient, authRestServer);

            // Each policy is logged, submitted and has its state stored in turn; a
            // RuntimeException from one submission stops the loop for the policies after it.
            policyRequests.forEach(policyRequest -> {
                transitionCommandExecutionService.appendLogContents(executionId, "%nSubmit policy: %s%n"
                        .formatted(policyRequest.getName()), null);
                ReplicationPolicyStatusResponse response;
                // The Ozone-specific submit is used only when the client is the on-prem
                // implementation; an Ozone policy with any other client goes through the generic
                // submit.
                if (ReplicationManagerUtils.isReplicationToOzone(policyRequest) &&
                        rmClient instanceof ReplicationManagerOnPremClient onpremClient) {
                    try {
                        response = onpremClient.submitReplicationToOzonePolicy(authRestServer, policyRequest,
                                sourceCluster.getServer().getServerUrl(),
                                (msg, errorMsg) ->
                                        transitionCommandExecutionService.appendLogContents(executionId, msg, errorMsg),
                                replicationManagerAppService);
                    } catch (InterruptedException e) {
                        // On interruption only this policy is marked FAILED and the flag is
                        // restored; the return leaves just this lambda call, so forEach moves on
                        // to the next policy with the thread still interrupted.
                        rmPolicyService.updateRmPolicyState(transitionId,
                                policyRequest.getName(), RMPolicyState.FAILED);
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else {
                    response = rmClient.submitReplicationPolicy(authRestServer, policyRequest,
                            transition.getReplicationmanagerOrigin());
                }
                // The state stored is whatever the response reports, so a policy stays eligible
                // for a later run only if that state is NEW.
                rmPolicyService.updateRmPolicyState(transitionId,
                        policyRequest.getName(), response.policyState());
            });

            transitionCommandExecutionService.appendLogContents(executionId,
                    "\nReplicationManagerPolicySubmitCommand execution completed.\n", null);
            return null;
        } catch (ApiException e) {
            // Only ApiException is wrapped; other runtime exceptions propagate unchanged out of
            // the transactional method.
            throw new CommandExecutionException(e);
        }
    }

    /**
     * Creates at most two credentials: one when the target is cloud and one when the source is
     * cloud, so both are made when both sides are cloud. Each takes the CRNs from the opposite
     * side's cluster views of all policies, skipping null lists and removing duplicates; three
     * policies bound to the same on-prem source therefore yield a single-CRN list.
     */
    private void createCredentials(Long executionId, Transition transition, ReplicationManagerClient rmClient,
           List<? extends RMPolicyView> policyRequests, BasicAuthRestServer authRestServer) {
        // create the target credential if we use a cloud target
        if (transition.getTarget().getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD) {
            // Sends the source-side CRNs to a credential created for the target platform.
            String requestId = rmClient.createCredentialOnCluster(transition.getId(),
                    policyRequests.stream()
                            .map(RMPolicyView::getSourceClassicClusters)
                            .filter(Objects::nonNull)
                            .flatMap(Collection::stream)
                            .map(ClassicClusterView::getCrn)
                            .distinct().toList(),
                    authRestServer, transition.getTarget().getCluster().getClusterPlatform(), transitionUserSettingProvider);
            transitionCommandExecutionService.appendLogContents(executionId, "%nCreate target cloud credential %s%n"
                    .formatted(requestId), null);
        }
        // create the source credential if we use a cloud source
        if (transition.getSource().getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD) {
            // Mirror of the target case: the target-side CRNs go to a credential for the source
            // platform.
            String requestId = rmClient.createCredentialOnCluster(transition.getId(),
                    policyRequests.stream()
                            .map(RMPolicyView::getTargetClassicClusters)
                            .filter(Objects::nonNull)
                            .flatMap(Collection::stream)
                            .map(ClassicClusterView::getCrn)
                            .distinct().toList(),
                    authRestServer, transition.getSource().getCluster().getClusterPlatform(), transitionUserSettingProvider);
            transitionCommandExecutionService.appendLogContents(executionId, "%nCreate source cloud credential %s%n"
                    .formatted(requestId), null);
        }
    }

    /**
     * Binds classic clusters to every policy, persists the binding and puts the saved views back
     * on the in-memory policy objects. Location types other than ONPREM and CLOUD leave the
     * policies untouched.
     */
    private void setClassicCluster(ClusterLocationType replicationLocationType, Transition transition,
        List<? extends RMPolicyView> policyRequests) throws CommandExecutionException {
        // override the CDP source and target cluster crn
        if (replicationLocationType == ClusterLocationType.ONPREM) {
            // Both on-prem lookups happen once, before the loop, so a missing registration throws
            // before any policy binding is saved.
            ClassicCluster sourceClassicCluster = classicClusterProvider
                    .getClassicCluster(transition.getSource(), ClusterLocationType.ONPREM)
                    .orElseThrow(() -> new CommandExecutionException("""
                                    Source cluster is not registered in RM: %s, mind to check the RM Credentials on the \
                                    Settings tab or rescan the cluster""".formatted(transition.getSource().getName())));
            ClassicCluster targetClassicCluster = classicClusterProvider
                    .getClassicCluster(transition.getTarget(), ClusterLocationType.ONPREM)
                    .orElseThrow(() -> new CommandExecutionException("""
                                    Target cluster is not registered in RM: %s, mind to check the RM Credentials on the \
                                    Settings tab or rescan the cluster""".formatted(transition.getTarget().getName())));
            // Every policy in this batch gets the same source and target cluster.
            policyRequests.forEach(req -> {
                req.setSourceClassicClusters(ClassicClusterMapper.toClassicClusterViews(rmPolicyService
                        .saveSourceClassicClusters(transition.getId(), req.getName(), sourceClassicCluster)));
                req.setTargetClassicClusters(ClassicClusterMapper.toClassicClusterViews(rmPolicyService
                        .saveTargetClassicClusters(transition.getId(), req.getName(), targetClassicCluster)));
            });
        }
        if (replicationLocationType == ClusterLocationType.CLOUD) {
            // getOrCreateCloudClassicCluster is called twice per policy, with source and target
            // swapped for the target side.
            policyRequests.forEach(req -> {
                req.setSourceClassicClusters(ClassicClusterMapper.toClassicClusterViews(rmPolicyService
                        .saveSourceClassicClusters(transition.getId(), req.getName(),
                                classicClusterProvider.getOrCreateCloudClassicCluster(
                                        transition.getSource(), transition.getTarget(), transition.getId()))));
                req.setTargetClassicClusters(ClassicClusterMapper.toClassicClusterViews(rmPolicyService
                        .saveTargetClassicClusters(transition.getId(), req.getName(),
                                classicClusterProvider.getOrCreateCloudClassicCluster(
                                        transition.getTarget(), transition.getSource(), transition.getId()))));
            });
        }
    }

    /**
     * Creates Ozone peers for every source-to-target cluster pair found on Ozone-bound policies.
     * Pairs come from a cross product per policy grouped by source view: a policy with source A
     * and targets B and A gives A to [B, A], and only A to B is created because pairs with equal
     * CRNs are skipped. A pair that appears on two policies is listed twice, so createPeers is
     * called for it twice.
     */
    private static void createPeers(List<? extends RMPolicyView> policyRequests, ReplicationManagerClient rmClient,
                                    BasicAuthRestServer authRestServer) {
        List<? extends RMPolicyView> ozonePolicies = policyRequests.stream()
                .filter(ReplicationManagerUtils::isReplicationToOzone)
                .toList();
        // Non-Ozone batches need no peers and return before any cluster view is read.
        if (CollectionUtils.isEmpty(ozonePolicies)) {
            return;
        }
        Map<ClassicClusterView, List<ClassicClusterView>> sourceToTargets = ozonePolicies.stream()
                .flatMap(req -> req.getSourceClassicClusters().stream()
                        .flatMap(sourceCc -> req.getTargetClassicClusters().stream()
                                .map(targetCc -> Map.entry(sourceCc, targetCc))))
                .collect(Collectors.groupingBy(
                        Map.Entry::getKey,
                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        sourceToTargets.forEach((sourceClassicCluster, targetClassicClusters) ->
                targetClassicClusters.forEach(targetClassicCluster -> {
                    if (!Objects.equals(sourceClassicCluster.getCrn(), targetClassicCluster.getCrn())) {
                        rmClient.createPeers(authRestServer, sourceClassicCluster, targetClassicCluster, "OZONE");
                    }
                }));
    }

    private void refreshRmPolicies(TransitionStep transitionStep, Long transitionId) throws CommandExecutionException {
        // Service names are matched exactly and case-sensitively; anything other than hdfs, hive
        // or hbase fails the command.
        switch (transitionStep.getServiceName()) {
            case "hdfs" -> rmPolicyGeneratorProvider.refreshNewHdfsRMPolicies(transitionId);
            case "hive" -> rmPolicyGeneratorProvider.refreshNewHiveRMPolicies(transitionId);
            case "hbase" -> rmPolicyGeneratorProvider.refreshNewHBaseRMPolicies(transitionId);
            default -> throw new CommandExecutionException(
                    "Unknown service name in the pc-transition.yml: " + transitionStep.getServiceName());
        }
    }

    /**
     * Uses the same service-name switch as refreshRmPolicies and returns only the policies still
     * in NEW state for this transition.
     */
    private List<? extends RMPolicyView> getRmPolicies(TransitionStep transitionStep, Long transitionId) throws CommandExecutionException {
        return switch (transitionStep.getServiceName()) {
            case "hdfs" -> rmPolicyGeneratorProvider.getHdfsRMPolicyViews(transitionId, List.of(RMPolicyState.NEW));
            case "hive" -> rmPolicyGeneratorProvider.getHiveRMPolicyViews(transitionId, List.of(RMPolicyState.NEW));
            case "hbase" -> rmPolicyGeneratorProvider.getHBaseRMPolicyViews(transitionId, List.of(RMPolicyState.NEW));
            default -> throw new CommandExecutionException(
                    "Unknown service name in the pc-transition.yml: " + transitionStep.getServiceName());
        };
    }

}

/*
 * A Quartz job that polls Replication Manager for the status of a transition's replication
 * policies and reschedules itself every 10 seconds until none is pending. Each run splits the
 * task's policies into Ozone and standard ones. Pending Ozone policies are queried through the
 * on-prem client's job status call, and only when that is the selected client. Pending standard
 * policies are queried through getReplicationStatus. Each response is logged, persisted and
 * checked: a failure sets exit code 1, and completion starts a file scan of the policy's target
 * path on the target cluster. The response states are written back into the task's views, so the
 * task carries state from one run to the next. interrupt sets an abort flag and interrupts the
 * running thread.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands;

import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.COMPLETED;
import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.FAILED;
import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.NOT_FOUND;
import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.RUNNING;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationManagerPolicyStatusJobTask;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsUtils;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ReplicationManagerPolicyStatusJob implements InterruptableJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplicationManagerPolicyStatusJob.class);

    /*
     * Fixed delay in seconds if there are policies that are not finished yet.
     */
    private static final int DEFAULT_DELAY_IN_SECONDS = 10;
    /**
     * Used only when a policy is RUNNING and reports a last job state, so the log shows the job
     * outcome rather than just the word RUNNING.
     */
    private static final String STATUS_MESSAGE_RUNNING_WITH_JOB = "scheduled but the last job is %s";
    private static final String STATUS_MESSAGE_SIMPLE = "status is %s";

    /**
     * Carries the policy views, transition and execution ids, REST server and delay. execute
     * mutates its views and delay and republishes this same object.
     */
    @Setter
    private ReplicationManagerPolicyStatusJobTask replicationPolicyStatusJobTask;

    @Autowired
    private TransitionCommandExecutionService transitionCommandExecutionService;
    @Autowired
    private RMPolicyProvider rmPolicyService;
    @Autowired
    private TransitionService transitionService;
    @Autowired
    private TransitionContextManager transitionContextManager;
    @Autowired
    private ReplicationManagerAppService replicationManagerAppService;
    @Autowired
    private ClusterCommandExecutionService clusterCommandExecutionService;

    /**
     * volatile so that a flag set by interrupt() on another thread is seen by execute().
     */
    private volatile boolean isAborted = false;

    /**
     * Thread running execute(), so interrupt() can reach it from another thread.
     */
    private volatile Thread workerThread;

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        // Records the running thread for interrupt(); the finally block clears it, so an interrupt
        // between runs has no thread to reach.
        workerThread = Thread.currentThread();
        try {
            Transition transition = transitionService.getTransition(replicationPolicyStatusJobTask.getTransitionId());
            transitionContextManager.updateTransitionContext(transition);
            ClusterLocationType replicationLocationType =
                    ReplicationManagerClient.getReplicationManagerLocation(transition.getSource(), transition.getTarget());
            List<RMPolicyView> allPolicies = replicationPolicyStatusJobTask.getRmPolicyViews();
            // The two filters use the same predicate negated, so each policy lands in exactly one
            // list.
            List<RMPolicyView> ozonePolicies = allPolicies.stream()
                    .filter(ReplicationManagerUtils::isReplicationToOzone)
                    .toList();
            List<RMPolicyView> standardPolicies = allPolicies.stream()
                    .filter(policy -> !ReplicationManagerUtils.isReplicationToOzone(policy))
                    .toList();
            List<ReplicationPolicyStatusResponse> responses = new ArrayList<>();
            ReplicationManagerClient replicationManagerClient = ReplicationManagerClient.getClientInstance(replicationLocationType);
            // on-prem: fetch job status for Ozone policies
            List<RMPolicyView> pendingOzonePolicies = filterRemaining(ozonePolicies);
            // When the selected client is the cloud one, pending Ozone policies get no response in
            // this run.
            if (replicationManagerClient instanceof ReplicationManagerOnPremClient onpremClient && !pendingOzonePolicies.isEmpty()) {
                responses.addAll(onpremClient.getJobStatus(replicationPolicyStatusJobTask.getRmApiRestServer(), pendingOzonePolicies,
                        (msg, errorMsg) -> transitionCommandExecutionService.appendLogContents(replicationPolicyStatusJobTask.getExecutionCommandId(), msg, errorMsg),
                        replicationManagerAppService));
            }
            // standard path: call RM API for non-Ozone policies
            if (!standardPolicies.isEmpty()) {
                List<RMPolicyView> pendingStandardPolicies = filterRemaining(standardPolicies);
                if (!pendingStandardPolicies.isEmpty()) {
                    List<String> policyNames = pendingStandardPolicies.stream().map(RMPolicyView::getName).toList();
                    responses.addAll(replicationManagerClient.getReplicationStatus(replicationPolicyStatusJobTask.getRmApiRestServer(), policyNames));
                }
            }
            // Ozone responses are processed before standard ones, each through the same pipeline.
            for (ReplicationPolicyStatusResponse response : responses) {
                processRmPolicyStatusResponses(response, transition);
            }
            // After an abort, responses already received have been processed and persisted, but
            // the job neither reschedules nor logs completion; interrupt() has already set exit
            // code 1.
            if (isAborted) {
                return;
            }
            // Uses the full task list, which updatePolicyViewStates has just refreshed. Example:
            // three views, one COMPLETED, one RUNNING with last job COMPLETED and one RUNNING with
            // no last job state, leave one remaining, so the job is republished with a 10 second
            // delay.
            List<RMPolicyView> remainingPolicies = filterRemaining(replicationPolicyStatusJobTask.getRmPolicyViews());
            if (!remainingPolicies.isEmpty()) {
                LOGGER.debug("Replication policy is not complete, remains: {}, rescheduling job in {} seconds", remainingPolicies.size(), DEFAULT_DELAY_IN_SECONDS);
                replicationPolicyStatusJobTask.setDelayInSeconds(DEFAULT_DELAY_IN_SECONDS);
                transitionCommandExecutionService.publishReplicationManagerPolicyStatusJob(replicationPolicyStatusJobTask);
            } else {
                transitionCommandExecutionService.appendLogContents(replicationPolicyStatusJobTask.getExecutionCommandId(),
                        "\nReplication policy status check complete\n", null);
            }
        } catch (Exception e) {
            transitionCommandExecutionService.appendLogContents(replicationPolicyStatusJobTask.getExecutionCommandId(),
                    "Failed to check replication policy status", e.getMessage());

            transitionCommandExecutionService.updateExitCode(replicationPolicyStatusJobTask.getExecutionCommandId(), 1);

            throw new JobExecutionException("Failed to check replication policy status", e);
        } finally {
            workerThread = null;
        }
    }

    /**
     * Steps run in this order: log the status, persist the new state, check for failure, start a
     * scan if the persisted policy exists and completed, then copy the states into the in-memory
     * views.
     */
    private void processRmPolicyStatusResponses(final ReplicationPolicyStatusResponse response,
            final Transition transition) {

        String status = formatPolicyStatus(response.policyState(), response.lastJobState());

        transitionCommandExecutionService.appendLogContents(
                replicationPolicyStatusJobTask.getExecutionCommandId(),
                "%nReplication '%s' policy %s. %n".formatted(response.policyName(), status),
                response.errorMessage()
        );

        // An empty Optional means no stored policy matched the transition and name, so no scan is
        // started for this response.
        Optional<RMPolicy> rmPolicyOpt = rmPolicyService.updateRmPolicyState(
                replicationPolicyStatusJobTask.getTransitionId(),
                response.policyName(),
                response.policyState()
        );

        handlePolicyFailure(response);

        rmPolicyOpt.ifPresent(rmPolicy ->
                handlePolicySuccess(response, rmPolicy, transition)
        );

        updatePolicyViewStates(response);

    }

    /**
     * policyState must be non-null because name() is called on it. Example: RUNNING with last job
     * FAILED gives "scheduled but the last job is FAILED"; COMPLETED gives "status is COMPLETED".
     */
    private String formatPolicyStatus(RMPolicyState policyState, RMPolicyState lastJobState) {
        if (policyState == RUNNING && lastJobState != null) {
            return STATUS_MESSAGE_RUNNING_WITH_JOB.formatted(lastJobState.name());
        }
        return STATUS_MESSAGE_SIMPLE.formatted(policyState.name());
    }

    private void handlePolicyFailure(ReplicationPolicyStatusResponse response) {
        // A failed last job counts as a failure even while the policy itself is RUNNING. The exit
        // code is set to 1, but polling of the other policies continues.
        if (response.lastJobState() == FAILED
                || response.policyState() == FAILED
                || response.policyState() == NOT_FOUND) {

            transitionCommandExecutionService.updateExitCode(
                    replicationPolicyStatusJobTask.getExecutionCommandId(), 1);

            transitionCommandExecutionService.appendLogContents(
                    replicationPolicyStatusJobTask.getExecutionCommandId(),
                    "Replication Manager failed to replicate\n",
                    "\nError happened in Replication Manager, failed to replicate"
            );
        }
    }

    private void handlePolicySuccess(ReplicationPolicyStatusResponse response,
            RMPolicy rmPolicy, Transition transition) {

        // Either the policy or its last job being COMPLETED triggers the scan. The view then
        // becomes terminal, or RUNNING with a terminal last job, so it is not queried again and
        // the scan starts once per completion.
        if (response.lastJobState() == COMPLETED || response.policyState() == COMPLETED) {

            startFsScanCommand(rmPolicy, transition.getTarget());

            transitionCommandExecutionService.appendLogContents(
                    replicationPolicyStatusJobTask.getExecutionCommandId(),
                    "Starting folder scan on '%s' ...%n".formatted(rmPolicy.getTargetPath()),
                    null
            );
        }
    }

    private void updatePolicyViewStates(ReplicationPolicyStatusResponse response) {
        // Updates every view with a matching name. Views with no response this run keep their
        // previous states.
        replicationPolicyStatusJobTask.getRmPolicyViews().stream()
                .filter(policyView -> policyView.getName().equals(response.policyName()))
                .forEach(policyView -> {
                    policyView.setRmPolicyState(response.policyState());
                    policyView.setLastJobState(response.lastJobState());
                });
    }

    private void startFsScanCommand(final RMPolicy rmPolicy, final ManagedCluster targetCluster) {
        ClusterCommandExecRequest request;
        // Target paths recognised as Ozone URLs get an Ozone scan request; every other path is
        // scanned as HDFS.
        if (OzoneUtils.isOzoneUrl(rmPolicy.getTargetPath())) {
            request = OzoneUtils.getOzoneFileScanRequest(targetCluster, rmPolicy.getTargetPath());
        } else {
            request = HdfsUtils.getHdfsFileScanRequest(targetCluster, rmPolicy.getTargetPath());
        }
        clusterCommandExecutionService.startClusterCommandExecution(request);
    }

    private List<RMPolicyView> filterRemaining(List<RMPolicyView> rmPolicyViews) {
        return rmPolicyViews.stream().filter(this::isPolicyNotComplete).toList();
    }

    private boolean isPolicyNotComplete(RMPolicyView policyView) {
        RMPolicyState state = policyView.getRmPolicyState();
        RMPolicyState lastJobState = policyView.getLastJobState();
        // A view is pending unless its own state is FAILED, COMPLETED or NOT_FOUND, or it is
        // RUNNING with a terminal last job. Example: RUNNING with last job FAILED is done;
        // SUBMITTED with any last job state is pending.
        return !isTerminalState(state) && !(state == RUNNING && isTerminalState(lastJobState));
    }

    private boolean isTerminalState(final RMPolicyState state) {
        return state == FAILED || state == COMPLETED || state == NOT_FOUND;
    }

    @Override
    public void interrupt() {
        isAborted = true;
        transitionCommandExecutionService.appendLogContents(replicationPolicyStatusJobTask.getExecutionCommandId(),
                "Aborted to check replication policy status", "Aborted to check replication policy status");

        transitionCommandExecutionService.updateExitCode(replicationPolicyStatusJobTask.getExecutionCommandId(), 1);
        Thread worker = workerThread;
        if (worker != null) {
            worker.interrupt();
        }
    }

}

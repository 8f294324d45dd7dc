/*
 * Submits an Ozone replication as a chain of remote commands against the first target classic
 * cluster. It builds request parameters from the policy and from the peer name found by the source
 * URL, then creates a copy listing, optionally transfers it to the target and rewrites its paths,
 * and finally starts a distributed copy. Each of the first three steps posts a command, blocks in
 * WaitForExecutor until the job leaves RUNNING, saves the job response against the policy id, and
 * throws ApiException unless it succeeded, so a later step runs only after the earlier ones
 * succeed. The copy step is not waited on; only its immediate submission result is checked.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppMapper;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationContext;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client.ClouderaManagerRestClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCmPeers;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCommand;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiLimitedDistCpRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiRemoteCopyListingRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransferFileReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransformCopylistingReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.model.OzoneReplicationRequestParams;

import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestration class for submitting the 4-step ozone replication flow:
 * <ol>
 *   <li>Create remote copy listing</li>
 *   <li>Transfer listing file (only if source and target differ)</li>
 *   <li>Transform copy listing (only if pathMappings present)</li>
 *   <li>Submit distributed copy</li>
 * </ol>
 */
@RequiredArgsConstructor
public class OzoneReplicationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(OzoneReplicationManager.class);

    /**
     * Posts every step's command and looks up the configured peers; each post targets the cluster
     * id of the first target classic cluster.
     */
    private final ClouderaManagerRestClient cmRestClient;
    /**
     * Blocks until a posted command's job is no longer RUNNING; the listing, transfer and
     * transform steps go through it, the copy submission does not.
     */
    private final WaitForExecutor commandExecutor;

    /**
     * Returns a SUCCESS response with state SUBMITTED only when no step threw; a failing step
     * raises ApiException and leaves the job responses already saved for earlier steps in place.
     * InterruptedException comes from the polling sleep inside the waiting steps.
     */
    public ReplicationPolicyStatusResponse submitReplication(ReplicationContext context, RMPolicyView policyView,
                                                             String sourceUrl,
                                                             ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                                             ReplicationManagerAppService replicationManagerAppService) throws InterruptedException {
        Objects.requireNonNull(context, "context must not be null");
        Objects.requireNonNull(policyView, "policyView must not be null");
        Objects.requireNonNull(sourceUrl, "sourceUrl must not be null");
        Objects.requireNonNull(commandExecutionLog, "commandExecutionLog must not be null");
        Objects.requireNonNull(replicationManagerAppService, "replicationManagerAppService must not be null");

        commandExecutionLog.append("\nIt is a replication to Ozone.\n", null);

        // Validation runs before any remote call, so the later get(0) lookups on the cluster lists
        // cannot hit an empty list.
        validatePolicyView(policyView);
        OzoneReplicationRequestParams ozoneParams = createOzoneParams(context, policyView, sourceUrl);
        createRemoteCopyListing(context, policyView, ozoneParams, commandExecutionLog, replicationManagerAppService);
        // When the params report source and target as the same, no transfer is posted, and the
        // listing step is sent to the source service name instead of the target one.
        if (!ozoneParams.isSourceAndTargetSame()) {
            transferListingFile(context, policyView, ozoneParams, commandExecutionLog, replicationManagerAppService);
        }
        // The transform step runs whenever the mappings are non-null, so an empty mapping
        // collection still triggers it.
        if (ozoneParams.pathMappings() != null) {
            transformCopyListing(context, policyView, ozoneParams, commandExecutionLog,   replicationManagerAppService);
        }
        submitDistributedCopy(context, policyView, ozoneParams, commandExecutionLog, replicationManagerAppService);
        // The response is built without waiting for the copy job, so SUBMITTED means the copy
        // command was accepted, not that its files arrived.
        return new ReplicationPolicyStatusResponse(policyView.getName(), "SUCCESS", RMPolicyState.SUBMITTED, null, null);
    }

    /**
     * CollectionUtils.isEmpty treats null as empty, so a null or empty source or target cluster
     * list is rejected here.
     */
    private void validatePolicyView(RMPolicyView policyView) {
        if (CollectionUtils.isEmpty(policyView.getTargetClassicClusters()) || CollectionUtils.isEmpty(policyView.getSourceClassicClusters())) {
            throw new ApiException("Source and Target classic clusters must be provided");
        }
    }

    private OzoneReplicationRequestParams createOzoneParams(ReplicationContext context, RMPolicyView policyView, String sourceUrl) {
        String peerName = findPeerName(context, sourceUrl);
        return OzoneReplicationRequestParams.create(policyView, peerName);
    }

    /**
     * Matches a peer by exact equality of its URL with sourceUrl; findAny means that any one of
     * several peers with the same URL may be returned. With no match it logs at debug and returns
     * an empty string, which is then passed to the params builder as the peer name.
     */
    private String findPeerName(ReplicationContext context, String sourceUrl) {
        return cmRestClient.getPeers(context)
                .getItems().stream()
                .filter(apiCmPeer -> Objects.equals(apiCmPeer.getUrl(), sourceUrl))
                .map(ApiCmPeers.ApiCmPeer::getName)
                .findAny()
                .orElseGet(() -> {
                    LOGGER.debug("No peer found for source url {}. Is source and target are the same?", sourceUrl);
                    return "";
                });
    }

    /**
     * Builds an incremental or full listing request depending on the policy, posts it to the first
     * target cluster, and waits for the job to finish.
     */
    private void createRemoteCopyListing(ReplicationContext context, RMPolicyView policyView,
                                         OzoneReplicationRequestParams ozoneParams,
                                         ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                         ReplicationManagerAppService replicationManagerAppService) throws InterruptedException {
        ApiRemoteCopyListingRequest listingRequest;
        if (ReplicationManagerUtils.isIncrementalSourceReplication(policyView)) {
            listingRequest = ReplicationManagerAppMapper.toApiRemoteIncrementalListingRequestBuilder(
                    ozoneParams);
        } else {
            listingRequest = ReplicationManagerAppMapper.toApiRemoteCopyListingRequestBuilder(
                    ozoneParams);
        }
        ApiCommand listingCommand = cmRestClient.postRunHdfsRemoteCopyListing(context,
                listingRequest,
                policyView.getTargetClassicClusters().get(0).getClusterId(),
                ozoneParams.isSourceAndTargetSame() ? policyView.getSourceServiceName() : policyView.getTargetServiceName());
        // Polling addresses the cluster by its CRN while the post used its cluster id; both come
        // from the same first target cluster entry.
        ClusterJobResponse listingResult = commandExecutor.waitForSingleCommand(commandExecutionLog,
                context, policyView.getTargetClassicClusters().get(0).getCrn(), listingCommand.getId());

        // The job response is saved before the status check, so a failed listing is still recorded
        // for the policy.
        replicationManagerAppService.saveClusterJobResponse(policyView.getId(), listingResult);

        if (!ClusterJobResponse.State.SUCCEEDED.equals(listingResult.getStatus())) {
            throw new ApiException("Failed to create listing file %d command. %s".formatted(listingCommand.getId(), ReplicationManagerUtils.clusterJobResultToLogMessage(listingResult)));
        }

        // The logged sequence file path is sourceStageFolder plus "/" plus sequenceFileName; for
        // example, "/stage" and "list.seq" log as "/stage/list.seq".
        commandExecutionLog.append("- Create listing file %d command on source completed successfully. %nListing path: %s%nSeq file: %s%n".formatted(listingCommand.getId(), listingRequest.getListingPath(), ozoneParams.sourceStageFolder() + "/" + ozoneParams.sequenceFileName()), null);
    }

    /**
     * Posts a transfer of the listing file to the target service and then waits, saves and checks
     * the job the same way the listing step does.
     */
    private void transferListingFile(ReplicationContext context, RMPolicyView policyView,
                                     OzoneReplicationRequestParams ozoneParams,
                                     ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                     ReplicationManagerAppService replicationManagerAppService) throws InterruptedException {
        ApiTransferFileReq transferRequest = ReplicationManagerAppMapper.toApiTransferFileReq(ozoneParams);
        ApiCommand transferCommand = cmRestClient.postTransferFile(context,
                transferRequest,
                policyView.getTargetClassicClusters().get(0).getClusterId(),
                policyView.getTargetServiceName());

        ClusterJobResponse transferResult = commandExecutor.waitForSingleCommand(commandExecutionLog,
                context, policyView.getTargetClassicClusters().get(0).getCrn(), transferCommand.getId());

        replicationManagerAppService.saveClusterJobResponse(policyView.getId(), transferResult);

        if (!ClusterJobResponse.State.SUCCEEDED.equals(transferResult.getStatus())) {
            throw new ApiException("Failed to Transfer listing file %d command: %s%n".formatted(transferCommand.getId(), ReplicationManagerUtils.clusterJobResultToLogMessage(transferResult)));
        }

        // The logged destination joins destinationStageFolder with the same sequence file name
        // that the listing step wrote.
        commandExecutionLog.append("- Transfer listing file to target %d command completed successfully. %n%s%n".formatted(transferCommand.getId(), ozoneParams.destinationStageFolder() + "/" + ozoneParams.sequenceFileName()), null);
    }

    /**
     * Posts the transform request built from the params to the target service, then waits, saves
     * and checks the job before logging the applied mappings.
     */
    private void transformCopyListing(ReplicationContext context, RMPolicyView policyView,
                                      OzoneReplicationRequestParams ozoneParams,
                                      ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                      ReplicationManagerAppService replicationManagerAppService) throws InterruptedException {
        ApiTransformCopylistingReq transformRequest = ReplicationManagerAppMapper.toApiTransformCopylistingReq(ozoneParams);
        ApiCommand transformCommand = cmRestClient.postTransformCopyListing(context,
                transformRequest,
                policyView.getTargetClassicClusters().get(0).getClusterId(),
                policyView.getTargetServiceName());

        ClusterJobResponse transformResult = commandExecutor.waitForSingleCommand(commandExecutionLog,
                context, policyView.getTargetClassicClusters().get(0).getCrn(), transformCommand.getId());

        replicationManagerAppService.saveClusterJobResponse(policyView.getId(), transformResult);

        if (!ClusterJobResponse.State.SUCCEEDED.equals(transformResult.getStatus())) {
            throw new ApiException("Failed to transform copy listing %d command: %s%n".formatted(transformCommand.getId(), ReplicationManagerUtils.clusterJobResultToLogMessage(transformResult)));
        }

        // Each mapping is logged as "key → value" on its own indented line; for example, {/a=/b,
        // /c=/d} gives "/a → /b" and then "    /c → /d". A null map in the built request logs "(no
        // path mappings)".
        String pathMappingsLog = transformRequest.getPathMappings() != null
                ? transformRequest.getPathMappings().entrySet().stream()
                .map(e -> e.getKey() + " → " + e.getValue())
                .collect(Collectors.joining("\n    "))
                : "(no path mappings)";
        commandExecutionLog.append(
                "- Transform copy listing %d command completed successfully.%n%s%n".formatted(transformCommand.getId(), pathMappingsLog),
                null);
    }

    /**
     * Unlike the earlier steps, this step does not poll the job, so it cannot throw
     * InterruptedException; it saves the submission response itself instead of a finished job
     * result.
     */
    private void submitDistributedCopy(ReplicationContext context, RMPolicyView policyView,
                                       OzoneReplicationRequestParams ozoneParams,
                                       ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                       ReplicationManagerAppService replicationManagerAppService) {
        ApiLimitedDistCpRequest distCpRequest = ReplicationManagerAppMapper.toApiLimitedDistCpRequest(ozoneParams);
        ApiCommand distCpCommand = cmRestClient.postRunLimitedDistCp(context, distCpRequest,
                policyView.getTargetClassicClusters().get(0).getClusterId(),
                policyView.getTargetServiceName());

        replicationManagerAppService.saveClusterJobResponse(policyView.getId(), distCpCommand);

        // Only an explicit false counts as a failure; a null success flag lets the step log a
        // successful start.
        if (Boolean.FALSE.equals(distCpCommand.getSuccess())) {
            throw new ApiException("Failed to submit pump files from the source to target cluster: %d command . %s, %s".formatted(distCpCommand.getId(), distCpCommand.getResultMessage(), distCpCommand.getResultDataUrl()));
        }

        commandExecutionLog.append("- Pump files to target %d command started successfully to %s.%n".formatted(distCpCommand.getId(), distCpRequest.getTargetPath()), null);
    }
}

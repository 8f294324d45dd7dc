/*
 * Sends replication requests to an on-premises replication manager (RM) server over REST and turns
 * its answers into ReplicationPolicyStatusResponse values. Each public operation first builds a
 * ReplicationContext, which holds a REST client for the server, its API URL and an XSRF token
 * fetched from it. That context is then handed to the RM REST client or to a helper service. Batch
 * operations group policies by the CRN of their first target cluster. Failures are either wrapped
 * in ApiException or recorded per policy as ERROR responses, depending on the operation.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem;

import com.wellerix.cdp.CdpServiceException;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.OAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.RestClient;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client.ClouderaManagerRestClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client.ReplicationManagerRestClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PostActionClusterResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.TestPolicyRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service.ClusterCredentialManager;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service.ClusterRegistrationManager;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service.OzoneReplicationManager;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service.ReplicationPolicyResponseProcessor;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service.WaitForExecutor;

import jakarta.ws.rs.client.Client;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every public operation builds a new context, and with it a new REST client and token, instead of
 * keeping a connection between calls.
 */
public class ReplicationManagerOnPremClient implements ReplicationManagerClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplicationManagerOnPremClient.class);

    public static final String X_XSRF_TOKEN = "X-XSRF-TOKEN";
    public static final String XSRF_TOKEN = "XSRF-TOKEN";
    private static final String API_URL_TEMPLATE = "%s/dmx/api";
    private static final String API_URL_PROXY_TEMPLATE = "%s/dmx/api/cm/proxy/%s/api";

    /**
     * These status codes fill the code field of returned responses; registerCluster also returns
     * SKIPPED directly as its result string.
     */
    public static final String RESPONSE_CODE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_CODE_NOT_FOUND = "NOT_FOUND";
    public static final String RESPONSE_CODE_ERROR = "ERROR";
    public static final String RESPONSE_CODE_SKIPPED = "SKIPPED";

    // Minimum CM API version required for HDFS to Ozone replication support
    public static final int MIN_CM_API_VERSION_FOR_OZONE_REPLICATION = 58;

    /**
     * One instance of each helper is created per client object. The credential, registration and
     * wait helpers all share this single RM REST client, and the Ozone manager reuses the same
     * wait executor.
     */
    private final ReplicationManagerRestClient rmRestClient = new ReplicationManagerRestClient();
    private final ClouderaManagerRestClient cmRestClient = new ClouderaManagerRestClient();
    private final ClusterCredentialManager credentialManager = new ClusterCredentialManager(rmRestClient);
    private final ClusterRegistrationManager registrationManager = new ClusterRegistrationManager(rmRestClient);
    private final ReplicationPolicyResponseProcessor responseProcessor = new ReplicationPolicyResponseProcessor();
    private final WaitForExecutor commandExecutor = new WaitForExecutor(rmRestClient);
    private final OzoneReplicationManager ozoneReplicationManager =
            new OzoneReplicationManager(cmRestClient, commandExecutor);

    /// Consumer that append execution related messages
    @FunctionalInterface
    public interface CommandExecutionLog {
        /**
         * getJobStatus passes a short summary as the message and the caught exception's message as
         * details.
         */
        void append(String message, String details);
    }

    private ReplicationContext createContext(BasicAuthRestServer rmServer)
            throws NoSuchAlgorithmException, KeyManagementException {
        String rmApiUrl = API_URL_TEMPLATE.formatted(rmServer.getServerUrl());
        Client rmClient = getRestClient(rmServer);
        // The token is fetched once per context and reused by every call made through it; the
        // client must exist first because the token request is sent with it.
        String xsrfToken = rmRestClient.getXsrfToken(rmClient, rmApiUrl);

        return ReplicationContext.builder()
                .rmServer(rmServer)
                .rmApiUrl(rmApiUrl)
                .rmClient(rmClient)
                .xsrfToken(xsrfToken)
                .build();
    }

    private ReplicationContext createContextWithCmApiUrl(BasicAuthRestServer rmServer, String clusterCrn)
            throws NoSuchAlgorithmException, KeyManagementException {
        ReplicationContext replicationContext = createContext(rmServer);

        // The template inserts the RM server URL and the cluster CRN, so the cluster's CM API is
        // reached through the RM server's proxy path.
        String cmProxyUrl = API_URL_PROXY_TEMPLATE.formatted(rmServer.getServerUrl(), clusterCrn);
        // The token from the first context is passed along, so the version request is sent with
        // the same XSRF token as later calls.
        String apiVersion = cmRestClient.getApiVersion(cmProxyUrl, replicationContext.getRmClient(),
                replicationContext.getXsrfToken());
        // The raw version string goes into the URL path, for example "v58" gives ".../api/v58",
        // while the parsed number 58 is kept for comparisons.
        String cmProxyApiUrl = cmProxyUrl + "/" + apiVersion;

        // A second context is built rather than changed in place; the client and token are copied
        // from the first one, so no second token is requested.
        return ReplicationContext.builder()
                .rmServer(rmServer)
                .rmApiUrl(replicationContext.getRmApiUrl())
                .apiVersion(parseApiVersion(apiVersion))
                .rmClient(replicationContext.getRmClient())
                .xsrfToken(replicationContext.getXsrfToken())
                .clusterCrn(clusterCrn)
                .cmProxyApiUrl(cmProxyApiUrl)
                .build();
    }

    /**
     * Null or blank versions are rejected before parsing.
     */
    private int parseApiVersion(String version) {
        if (version == null || version.isBlank()) {
            throw new ApiException("API version is required but was not provided");
        }
        try {
            // Every "v" is stripped, so "v58" becomes 58. A value such as "v5.1" still fails
            // parsing and is reported with the raw string.
            return Integer.parseInt(version.replace("v", ""));
        } catch (NumberFormatException e) {
            throw new ApiException("Invalid API version format: " + version, e);
        }
    }

    /**
     * A single list call fetches all policies, and each requested name is matched locally. There
     * is one response per requested name in input order, including names that were not found,
     * which reach the processor as an empty Optional. Duplicate names give duplicate responses.
     */
    @Override
    public List<ReplicationPolicyStatusResponse> getReplicationStatus(BasicAuthRestServer rmServer,
                                                                      Collection<String> policyNames) {
        List<ReplicationPolicyStatusResponse> responses = new ArrayList<>();

        try {
            ReplicationContext context = createContext(rmServer);
            LOGGER.debug("Replication policy status calling {}", context.getRmApiUrl());
            var policyResponse = rmRestClient.getListPolicies(context);
            for (String policyName : policyNames) {
                var policyStatus = policyResponse.getPolicies()
                        .stream()
                        .filter(policy -> Objects.equals(policy.getName(), policyName))
                        .findAny();
                LOGGER.debug("Found policy {} with state {}", policyName, policyStatus.orElse(null));
                responses.add(responseProcessor.processPolicyStatus(policyName, policyStatus));
            }
        } catch (CdpServiceException | NoSuchAlgorithmException | KeyManagementException e) {
            throw new ApiException("Failed to get policy status from on prem cluster", e);
        }

        return responses;
    }

    /**
     * A response is added only for a policy whose last command ID appears among the completed
     * commands; other policies are left out of the result.
     */
    public List<ReplicationPolicyStatusResponse> getJobStatus(BasicAuthRestServer rmServer,
                                                              List<RMPolicyView> rmPolicies,
                                                              ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                                              ReplicationManagerAppService replicationManagerAppService) {
        List<ReplicationPolicyStatusResponse> responses = new ArrayList<>();

        // The grouping key is the CRN of the first target cluster only. Policies without targets
        // are dropped and get no response. A null CRN makes groupingBy throw NullPointerException.
        Map<String, List<RMPolicyView>> policiesByTargetClusterCrn = rmPolicies.stream()
                .filter(policyView -> CollectionUtils.isNotEmpty(policyView.getTargetClassicClusters()))
                .collect(Collectors.groupingBy(policyView -> policyView.getTargetClassicClusters().get(0).getCrn()));

        policiesByTargetClusterCrn.forEach((targetClusterCrn, policyViews) -> {
            try {
                // The context is built inside each group, so each target cluster gets its own
                // client and token, and a failure here affects only that group.
                ReplicationContext context = createContext(rmServer);

                List<Long> commandIds = policyViews.stream()
                        .map(RMPolicyView::getLastCmCommandId)
                        .filter(Objects::nonNull)
                        .toList();
                if (commandIds.isEmpty()) {
                    LOGGER.warn("No command IDs found for policies: {}",
                            policyViews.stream().map(RMPolicyView::getName).toList());
                    // This return leaves only the current group's lambda; the remaining groups are
                    // still processed.
                    return;
                }
                // All command IDs of the group are waited on in one call, and the result map is
                // keyed by command ID.
                Map<Long, ClusterJobResponse> completedCommands =
                        commandExecutor.waitForCommands(commandExecutionLog, context, targetClusterCrn, commandIds,
                                false);

                policyViews.forEach(rmPolicyView -> {
                    Long commandId = rmPolicyView.getLastCmCommandId();
                    // Two policies that share a command ID both receive the same job result.
                    if (commandId != null && completedCommands.containsKey(commandId)) {
                        ClusterJobResponse clusterJobResult = completedCommands.get(commandId);
                        // The job result is stored before the response is built, so the saved
                        // record exists even if building the response throws.
                        replicationManagerAppService.saveClusterJobResponse(rmPolicyView.getId(), clusterJobResult);
                        responses.add(
                                responseProcessor.processClusterJobResponse(rmPolicyView, clusterJobResult, commandId));
                    }
                });
            } catch (CdpServiceException | NoSuchAlgorithmException | KeyManagementException e) {
                // Errors are written to the execution log instead of being thrown, so results from
                // other groups survive; this group's policies simply have no responses.
                commandExecutionLog.append(
                        "Failed to get CM command status for policies on target cluster %s".formatted(
                                targetClusterCrn),
                        e.getMessage());
            } catch (InterruptedException e) {
                commandExecutionLog.append(
                        "Interrupted, CM command status for policies on target cluster %s".formatted(
                                targetClusterCrn),
                        e.getMessage()
                );
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here for the caller to see.
                Thread.currentThread().interrupt();
            }
        });

        return responses;
    }

    @Override
    public List<ReplicationPolicyStatusResponse> deletePolicies(BasicAuthRestServer rmServer,
                                                                Collection<RMPolicyView> rmPolicies) {
        List<ReplicationPolicyStatusResponse> responses = new ArrayList<>();

        Map<String, List<RMPolicyView>> policiesByTargetClusterCrn = rmPolicies.stream()
                .filter(policyView -> CollectionUtils.isNotEmpty(policyView.getTargetClassicClusters()))
                .collect(Collectors.groupingBy(policyView -> policyView.getTargetClassicClusters().get(0).getCrn()));

        // If the context cannot be built, this outer catch logs and throws an ApiException, so
        // the caller sees the failure.
        try {
            ReplicationContext context = createContext(rmServer);

            // All groups share the one context built above, so a single token covers every delete
            // request.
            policiesByTargetClusterCrn.forEach((targetClusterCrn, policyViews) -> policyViews.forEach(policyView -> {
                try {
                    LOGGER.info("Delete policy {} on cluster {}", policyView.getName(), targetClusterCrn);
                    PostActionClusterResponse response = rmRestClient.deletePolicy(context, targetClusterCrn,
                            policyView.getName());
                    responses.add(
                            new ReplicationPolicyStatusResponse(policyView.getName(), RESPONSE_CODE_SUCCESS, null,
                                    null, response.getPostActionResponse().getMessage()));
                } catch (Exception e) {
                    String errorText = "Failed to delete policy: %s, needs to be deleted manually from server %s ".formatted(
                            policyView.getName(), rmServer.getServerUrl());
                    LOGGER.error(errorText, e);
                    responses.add(
                            new ReplicationPolicyStatusResponse(policyView.getName(), RESPONSE_CODE_ERROR, null, null,
                                    errorText + e.getMessage()));

                }
            }));
        } catch (Exception e) {
            LOGGER.warn("Interrupted while deleting policies: {}", rmPolicies, e);
            throw new ApiException("Failed to delete policies from on prem cluster", e);
        }

        return responses;
    }

    /**
     * A test policy is built from both clusters and the policy type, then posted on the target
     * cluster. On success, the response's first field, which elsewhere holds a policy name,
     * carries the server's message.
     */
    @Override
    public ReplicationPolicyStatusResponse createPeers(BasicAuthRestServer rmServer,
                                                       ClassicClusterView sourceClassicCluster,
                                                       ClassicClusterView targetClassicCluster, String policyType) {
        try {
            ReplicationContext context = createContext(rmServer);

            LOGGER.debug("Submitting create peer request {} calling on {}",
                    sourceClassicCluster.getName(),
                    context.getRmApiUrl());
            TestPolicyRequest testOzonePolicy = ReplicationClientOnPremMapper.toTestOzonePolicy(sourceClassicCluster,
                    targetClassicCluster, policyType);
            PostActionClusterResponse testResponse =
                    rmRestClient.postPolicyTest(context, targetClassicCluster.getCrn(), testOzonePolicy);
            // A missing response or body produces a FAILED response instead of an exception; the
            // %n tokens put the text on its own lines.
            if (testResponse == null || testResponse.getPostActionResponse() == null) {
                return new ReplicationPolicyStatusResponse(
                        "Failed to create peer",
                        RESPONSE_CODE_ERROR,
                        RMPolicyState.FAILED,
                        null,
                        "%nCannot create peer on %s. The response: %s%n".formatted(sourceClassicCluster.getName(),
                                testResponse)
                );
            }

            return new ReplicationPolicyStatusResponse(
                    testResponse.getPostActionResponse().getMessage(),
                    RESPONSE_CODE_SUCCESS,
                    RMPolicyState.COMPLETED,
                    null,
                    null
            );
        } catch (Exception e) {
            throw new ApiException("Failed to crate peer", e);
        }
    }

    /**
     * Submit Ozone replication policy using CM's dedicated HDFS to Ozone replication API.
     *
     * @param rmServer            Replication Manager server configuration
     * @param policyView          Policy view containing replication details
     * @param sourceUrl           Source URL of the replication
     * @param commandExecutionLog Consumer for logging command execution steps
     * @return Response with policy status
     */
    public ReplicationPolicyStatusResponse submitReplicationToOzonePolicy(BasicAuthRestServer rmServer,
                                                                          RMPolicyView policyView,
                                                                          String sourceUrl,
                                                                          CommandExecutionLog commandExecutionLog,
                                                                          ReplicationManagerAppService replicationManagerAppService)
            throws InterruptedException {
        try {
            // At least one target cluster is required; an empty list throws
            // IndexOutOfBoundsException, which is not wrapped because only two checked exceptions
            // are caught below.
            String targetCrn = policyView.getTargetClassicClusters().get(0).getCrn();

            // This path needs the cluster's proxied CM API URL and parsed version, so it uses the
            // context variant that queries the version.
            ReplicationContext context = createContextWithCmApiUrl(rmServer, targetCrn);

            // Validate API version
            if (context.getApiVersion() < MIN_CM_API_VERSION_FOR_OZONE_REPLICATION) {
                throw new ApiException(("HDFS to Ozone replication policies are only supported on " +
                        "CM API version %d or higher. Current API version: %d").formatted(
                        MIN_CM_API_VERSION_FOR_OZONE_REPLICATION, context.getApiVersion()));
            }

            // InterruptedException from waiting inside the manager propagates, as the method
            // signature declares.
            return ozoneReplicationManager.submitReplication(context, policyView, sourceUrl, commandExecutionLog,
                    replicationManagerAppService);

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new ApiException("Failed to submit Ozone policy " + policyView.getName(), e);
        }
    }

    @Override
    public ReplicationPolicyStatusResponse submitReplicationPolicy(BasicAuthRestServer rmServer,
                                                                   RMPolicyView policyRequest,
                                                                   ClusterRoleType replicationManagerLocation) {
        try {
            String policyName = policyRequest.getName();
            // The current state decides the path. Only a null, NEW, FAILED or NOT_FOUND state
            // allows creation; any other state returns SKIPPED with that state and posts nothing.
            ReplicationPolicyStatusResponse replicationResponse = getReplicationStatus(rmServer, policyName);
            if (replicationResponse.policyState() == null || replicationResponse.policyState() == RMPolicyState.NEW ||
                    replicationResponse.policyState() == RMPolicyState.FAILED ||
                    replicationResponse.policyState() == RMPolicyState.NOT_FOUND
            ) {
                ReplicationContext context = createContext(rmServer);
                LOGGER.debug("Submitting replication policy request for policy {} calling on {}",
                        policyName,
                        context.getRmApiUrl());
                RMPolicyState status = RMPolicyState.SUBMITTED;
                StringBuilder responseMessage = new StringBuilder();
                // The same policy name and mapped definition are posted to each target cluster in
                // turn.
                for (ClassicClusterView targetClassicServer : policyRequest.getTargetClassicClusters()) {
                    PostActionClusterResponse response = rmRestClient.postCreatePolicy(context,
                            targetClassicServer.getCrn(),
                            policyName,
                            ReplicationClientOnPremMapper.toPolicyDefinition(policyRequest));
                    if (response == null || response.getPostActionResponse() == null) {
                        // Once any target returns no response or body, the status stays FAILED.
                        // For example, with targets A succeeding and B returning null, the result
                        // is ERROR with state FAILED and one message for B.
                        status = RMPolicyState.FAILED;
                        responseMessage.append(
                                "%nSkipp creating policy. It already exists: %s with '%s' state%n".formatted(policyName,
                                        replicationResponse));
                    }
                }
                LOGGER.info("Created replication policy: {}", policyName);
                // With an empty target list nothing is posted and the result is still SUCCESS with
                // state SUBMITTED.
                return new ReplicationPolicyStatusResponse(policyName,
                        status == RMPolicyState.SUBMITTED ? RESPONSE_CODE_SUCCESS : RESPONSE_CODE_ERROR,
                        status,
                        null,
                        responseMessage.toString());
            }

            return new ReplicationPolicyStatusResponse(policyName, RESPONSE_CODE_SKIPPED,
                    replicationResponse.policyState(),
                    null,
                    null);
        } catch (Exception e) {
            throw new ApiException("Failed to create replication policy", e);
        }
    }

    @Override
    public String createCredentialOnCluster(Long transitionId, List<String> clusterIds, BasicAuthRestServer authRestServer, String targetClusterPlatform, TransitionUserSettingProvider transitionUserSettingProvider) {
        try {
            ReplicationContext context = createContext(authRestServer);
            return credentialManager.createCredentialOnCluster(transitionId, clusterIds, targetClusterPlatform,
                    transitionUserSettingProvider, context);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new ApiException("Failed to create context for credential creation", e);
        }
    }

    @Override
    public String registerCluster(BasicAuthRestServer rmServer,
                                  Server cmServer,
                                  ApplicationProperties.CmProperties cmProperties,
                                  String crn) {
        try {
            // Clusters of type CDP_PC return before any context is built, so no request reaches
            // the RM server for them.
            if (ClusterTypeClassId.CDP_PC.equals(cmServer.getClusterTypeClassId())) {
                LOGGER.debug("Skipping cluster registration for CDP_PC cluster type: {}", cmServer.getServerUrl());
                return RESPONSE_CODE_SKIPPED;
            }

            ReplicationContext context = createContext(rmServer);

            LOGGER.debug("Register {} cluster to RM app calling {}",
                    cmServer.getServerUrl(), context.getRmApiUrl());

            // Reuse an existing registration or register the cluster
            return registrationManager.getOrRegisterCluster(context, cmServer, cmProperties);

        } catch (Exception e) {
            // Exceptions from the registration manager, as well as context errors, are all wrapped
            // here.
            throw new ApiException("Failed to register the cluster to RM App", e);
        }
    }

    /**
     * The client overload is chosen by the server's runtime type through pattern matching, with a
     * new RestClient each time. Any other type, including null (for which both instanceof tests
     * are false), ends in ApiException.
     */
    private Client getRestClient(RestServer restServer,
                                 Class<?>... providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        if (restServer instanceof BasicAuthRestServer basicAuthRestServer) {
            return new RestClient().getClient(basicAuthRestServer, providerClasses);
        }

        if (restServer instanceof OAuthRestServer oAuthRestServer) {
            return new RestClient().getClient(oAuthRestServer, providerClasses);
        }

        throw new ApiException("Unsupported rest server type! %s".formatted(restServer));
    }
}

/*
 * Talks to a Replication Manager service over its CDP client to list policy states, create
 * replication policies, and create cloud storage credentials for target clusters. Every public
 * entry point builds a fresh client from the server's URL, username and password. Policy
 * submission first reads the current status through the same listing path as getReplicationStatus,
 * and creates the policy only when none exists yet. Credential creation takes its names and keys
 * from per-id user settings, picks AWS or Azure by platform, and looks the credential up before
 * creating it, so a repeat call returns null instead of creating it again.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.cloud;

import com.wellerix.cdp.CdpServiceException;
import com.wellerix.cdp.authentication.credentials.BasicCdpCredentials;
import com.wellerix.cdp.authentication.credentials.CdpCredentialsProvider;
import com.wellerix.cdp.replicationmanager.api.ReplicationmanagerClient;
import com.wellerix.cdp.replicationmanager.api.ReplicationmanagerClientBuilder;
import com.wellerix.cdp.replicationmanager.model.CreateAbfsCredentialRequest;
import com.wellerix.cdp.replicationmanager.model.CreateAwsCredentialRequest;
import com.wellerix.cdp.replicationmanager.model.GetCredentialsRequest;
import com.wellerix.cdp.replicationmanager.model.GetCredentialsResponse;
import com.wellerix.cdp.replicationmanager.model.ListPoliciesRequest;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.cdp.replicationmanager.model.PolicyInstanceResponse;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplicationManagerCloudClient implements ReplicationManagerClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplicationManagerCloudClient.class);
    /**
     * Placed between the individual messages when several job messages and tracking errors are
     * joined into one error text.
     */
    public static final String ERROR_SEPARATOR = "\n--\n";

    @Override
    public List<ReplicationPolicyStatusResponse> getReplicationStatus(BasicAuthRestServer rmServer, Collection<String> policyModelNames) {
        // No client is cached, so each status query opens a new client from the server's current
        // settings.
        var client = getReplicationmanagerClient(rmServer);
        return getReplicationStatus(client, policyModelNames);
    }

    private List<ReplicationPolicyStatusResponse> getReplicationStatus(ReplicationmanagerClient client, Collection<String> policyModelNames) {
        try {
            // A single listPolicies call serves every requested name, and all matching below runs
            // against that one response.
            var response = client.listPolicies(new ListPoliciesRequest());
            return policyModelNames.stream()
                    .map(policyModelName -> {
                        // The first listed policy whose name equals the requested name supplies
                        // the status; a name with no match gets "NOT_FOUND", so the result has one
                        // entry per input name, in input order.
                        var status = response.getPolicies().stream()
                                .filter(e -> Objects.equals(e.getName(), policyModelName))
                                .map(Policy::getStatus)
                                .findFirst()
                                .orElse("NOT_FOUND");
                        // Only a "FAILED" policy gets an error text; for every other status it
                        // stays null.
                        String errorMessage = null;
                        // Job messages come first, then tracking-info errors: each tracking string
                        // other than the literal "null" is reduced to the value of its Error
                        // field, and escaped \n and \t become real line breaks and tabs. For
                        // example, tracking info containing "Error":"disk full\nretry" yields
                        // "disk full" and "retry" on two lines. A string with no Error field is
                        // kept whole. Blank pieces are dropped before the join.
                        if ("FAILED".equals(status)) {
                            // Combine job messages with the error text extracted from the tracking info
                            errorMessage = Stream.concat(response.getPolicies().stream()
                                            .filter(e -> Objects.equals(e.getName(), policyModelName))
                                            .flatMap(e -> e.getJobs().stream())
                                            .map(PolicyInstanceResponse::getMessage),
                                    response.getPolicies().stream()
                                            .filter(e -> Objects.equals(e.getName(), policyModelName))
                                            .flatMap(e -> e.getJobs().stream())
                                            .map(PolicyInstanceResponse::getTrackingInfo)
                                            .filter(Predicate.not("null"::equals))
                                            .map(e -> e.replaceAll(".*Error\":\"([^\"]+)\".*", "$1")
                                                    .replace("\\n", "\n")
                                                    .replace("\\t", "\t"))
                            )
                                    .filter(StringUtil::isNotBlank)
                                    .collect(Collectors.joining(ERROR_SEPARATOR));
                            LOGGER.error("Replication failed: {}", errorMessage);
                        }
                        LOGGER.debug("Replication status of {} is {}", policyModelName, status);
                        // The request id is the one from the listing call, and the last job state
                        // is always null on this path.
                        return new ReplicationPolicyStatusResponse(policyModelName,
                                response.getRequestId(),
                                RMPolicyState.toState(status),
                                null,
                                errorMessage);
                    }).toList();
        } catch (CdpServiceException e) {
            // Service failures from the listing call are rethrown as ApiException with the
            // original as cause.
            throw new ApiException("Failed to list replication policies", e);
        }
    }

    @Override
    public ReplicationPolicyStatusResponse submitReplicationPolicy(BasicAuthRestServer rmServer, RMPolicyView policyRequest, ClusterRoleType replicationManagerLocation) {
        try {
            String policyName = policyRequest.getName();
            var client = getReplicationmanagerClient(rmServer);
            // One name in gives exactly one response back, so index 0 is always present.
            var replicationResponse = getReplicationStatus(client, List.of(policyName)).get(0);
            // A policy is created only when it is absent or new; any other state means it already
            // exists and is reported instead.
            if (replicationResponse.policyState() == null
                    || replicationResponse.policyState() == RMPolicyState.NEW
                    || replicationResponse.policyState() == RMPolicyState.NOT_FOUND) {
                var response = client.createPolicy(ReplicationManagerCloudMapper.toPolicyDefinition(policyRequest));
                LOGGER.info("Created replication policy: {}", policyName);
                // The fresh policy is reported as SUBMITTED with the create call's request id,
                // without a follow-up status read.
                return new ReplicationPolicyStatusResponse(policyName, response.getRequestId(), RMPolicyState.SUBMITTED, null, null);
            } else {
                LOGGER.warn("Skipp creating policy. It already exists: {} with '{}' state",
                        policyName, replicationResponse);
                // The existing policy's state and error text are passed through, with a null
                // request id since nothing was sent.
                return new ReplicationPolicyStatusResponse(policyName,
                        null,
                        replicationResponse.policyState(),
                        replicationResponse.lastJobState(),
                        replicationResponse.errorMessage());
            }
        } catch (CdpServiceException e) {
            throw new ApiException("Failed to create replication policy", e);
        }
    }

    @Override
    public ReplicationPolicyStatusResponse createPeers(BasicAuthRestServer rmServer, ClassicClusterView sourceClassicCluster, ClassicClusterView targetClassicCluster, String policyType) {
        throw new ApiException("Not implemented feature");
    }

    private static ReplicationmanagerClient getReplicationmanagerClient(BasicAuthRestServer rmServer) {
        // The lambda builds basic credentials from the server's username and password when the
        // client asks for them.
        var cdpCredentialsProvider =
                (CdpCredentialsProvider) () -> new BasicCdpCredentials(rmServer.getUsername(), rmServer.getPassword());
        return ReplicationmanagerClientBuilder.defaultBuilder()
                .withEndPoint(rmServer.getServerUrl())
                .withCredentials(cdpCredentialsProvider)
                .build();
    }

    @Override
    public String createCredentialOnCluster(Long id, List<String> clusterCrnList, BasicAuthRestServer rmServer, String targetClusterPlatform, TransitionUserSettingProvider transitionUserSettingProvider) {
        // The platform string picks which credential request to build and which create call to
        // make.
        return switch (ClusterPlatform.getClusterPlatform(targetClusterPlatform)){
            case AWS -> {
                var createAwsCredentialRequest = generateCreateAwsCredentialRequest(id, clusterCrnList, transitionUserSettingProvider);
                yield createCredentialOnAwsCluster(rmServer, createAwsCredentialRequest);
            }
            case AZURE -> {
                var createAbfsCredentialRequest = generateCreateAbfsCredentialRequest(id, clusterCrnList, transitionUserSettingProvider);
                yield createCredentialOnAzureCluster(rmServer, createAbfsCredentialRequest);
            }
            // Any platform other than AWS or Azure fails here, and no request is built or sent.
            default -> throw new ApiException("%s is not a supported cloud platform!".formatted(targetClusterPlatform));
        };
    }

    @Override
    public String registerCluster(BasicAuthRestServer rmServer, Server cmServer,
            ApplicationProperties.CmProperties cmProperties, String crn) {
        LOGGER.warn("Cluster registration is not implemented, needs to be done manually on the UI");
        return crn;
    }

    @Override
    public List<ReplicationPolicyStatusResponse> deletePolicies(BasicAuthRestServer rmServer, Collection<RMPolicyView> rmPolicyModels) {
        throw new ApiException("Not implemented feature");
    }

    private String createCredentialOnAwsCluster(BasicAuthRestServer rmServer, CreateAwsCredentialRequest createAwsCredentialRequest){
        // The credential name from user settings is also used as its id for the lookup.
        var credName = createAwsCredentialRequest.getName();
        var client = getReplicationmanagerClient(rmServer);
        GetCredentialsResponse credentialResponse = null;
        try {
            // Only the first cluster CRN is used for the lookup, so the request's cluster list
            // must not be empty.
            credentialResponse = getGetDataLakeCredentials(createAwsCredentialRequest.getClusters().get(0), credName, client);
        } catch (CdpServiceException e){
            // A lookup error whose status message contains "<name> not found" means the credential
            // does not exist yet, so it falls through to creation with credentialResponse still
            // null.
            if (!e.getStatusMessage().contains(credName + " not found")){
                throw new ApiException("Failed to get credential for aws cluster", e);
            }
        }
        try {
            // A null response from a "not found" error and an empty credential list both lead to
            // creation.
            if (credentialResponse == null || credentialResponse.getCredentials().isEmpty()) {
                var response = client.createAwsCredential(createAwsCredentialRequest);
                LOGGER.info("Created AWS credential: {}", credName);
                return response.getRequestId();
            } else {
                LOGGER.debug("Skipp creating aws credential as it exits: {}",
                        credName);
                // Null tells the caller the credential already existed and no create request was
                // sent.
                return null;
            }
        } catch (CdpServiceException e){
            throw new ApiException("Failed to create credential for aws cluster", e);
        }
    }

    private String createCredentialOnAzureCluster(BasicAuthRestServer rmServer, CreateAbfsCredentialRequest createAbfsCredentialRequest){
        // Same lookup-then-create flow as the AWS path, using the Azure credential request and
        // create call.
        var credName = createAbfsCredentialRequest.getName();
        var client = getReplicationmanagerClient(rmServer);
        GetCredentialsResponse credentialResponse = null;
        try {
            credentialResponse = getGetDataLakeCredentials(createAbfsCredentialRequest.getClusters().get(0), credName, client);
        } catch (CdpServiceException e){
            if (!e.getStatusMessage().contains(credName + " not found")){
                throw new ApiException("Failed to get credential for azure cluster", e);
            }
        }
        try {
            // Creation runs only if the lookup found nothing, as in the AWS path.
            if (credentialResponse == null || credentialResponse.getCredentials().isEmpty()) {
                var response = client.createAbfsCredential(createAbfsCredentialRequest);
                LOGGER.info("Created Azure credential: {}", credName);
                return response.getRequestId();
            } else {
                LOGGER.debug("Skipp creating azure credential as it exits: {}",
                        credName);
                return null;
            }
        } catch (CdpServiceException e){
            throw new ApiException("Failed to create credential for azure cluster", e);
        }
    }

    private static GetCredentialsResponse getGetDataLakeCredentials(String clusterCrn, String credentialName, ReplicationmanagerClient client) {
        // Both id and name are set from the same value, and the lookup is scoped to the given
        // cluster CRN.
        var credentialsRequest = new GetCredentialsRequest();
        credentialsRequest.setClusterCrn(clusterCrn);
        // here the credential name is the same as the ID
        credentialsRequest.setCredentialId(credentialName);
        credentialsRequest.setCredentialName(credentialName);
        return client.getCredentials(credentialsRequest);
    }

    private CreateAwsCredentialRequest generateCreateAwsCredentialRequest(Long id, List<String> clusterCrnList, TransitionUserSettingProvider transitionUserSettingProvider) {
        var createAwsCredentialRequest = new CreateAwsCredentialRequest();
        createAwsCredentialRequest.setClusters(clusterCrnList);
        // Each setting is read with an empty-string default and then converted with toString.
        createAwsCredentialRequest.setName(transitionUserSettingProvider.getUserSettingValue(id, "target_aws_s3_credential_name", "").toString());
        // AWS credentials are always created as the access-key type, with key and secret from user
        // settings.
        createAwsCredentialRequest.setType("ACCESSKEY");
        createAwsCredentialRequest.setAccessKey(transitionUserSettingProvider.getUserSettingValue(id, "target_aws_s3_bucket_access_key", "").toString());
        createAwsCredentialRequest.setSecretKey(transitionUserSettingProvider.getUserSettingValue(id, "target_aws_s3_bucket_secret_key", "").toString());
        return createAwsCredentialRequest;
    }

    private CreateAbfsCredentialRequest generateCreateAbfsCredentialRequest(Long id, List<String> clusterCrnList, TransitionUserSettingProvider transitionUserSettingProvider) {
        var createAbfsCredentialRequest = new CreateAbfsCredentialRequest();
        createAbfsCredentialRequest.setClusters(clusterCrnList);
        createAbfsCredentialRequest.setName(transitionUserSettingProvider.getUserSettingValue(id, "target_adls_credential_name", "").toString());
        // Azure credentials are always created as the client-key type, with client id, key and
        // tenant from user settings.
        createAbfsCredentialRequest.setType("CLIENTKEY");
        createAbfsCredentialRequest.setClientId(transitionUserSettingProvider.getUserSettingValue(id, "target_adls_client_id", "").toString());
        createAbfsCredentialRequest.setClientSecretKey(transitionUserSettingProvider.getUserSettingValue(id, "target_adls_client_key", "").toString());
        createAbfsCredentialRequest.setTenantId(transitionUserSettingProvider.getUserSettingValue(id, "target_adls_tenant_id", "").toString());
        return createAbfsCredentialRequest;
    }

}

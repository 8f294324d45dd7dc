/*
 * Creates a cloud storage credential on one or more target clusters through a REST client, picking
 * the AWS or Azure branch from the platform string. createCredentialOnCluster checks its inputs,
 * builds a provider-specific request from per-transition user settings, then passes it to the
 * matching create method. Each create method first asks the client whether a credential with the
 * request's id already exists on the first listed cluster. It posts the create request only when
 * none is found, so a repeated call returns "SKIPPED" rather than creating a second credential.
 * CdpServiceException from the client is rethrown as ApiException.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service;

import com.wellerix.cdp.CdpServiceException;
import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationContext;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client.ReplicationManagerRestClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ABFSAccountCredentialRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.AwsCloudAccountCredentialsRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.CreateCredentialRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.GetCredentialsFromClusterByNameResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PostActionClusterResponse;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClusterCredentialManager handles creation and management of cloud credentials
 * (AWS S3 / Azure ADLS) on target clusters via Replication Manager.
 */
public class ClusterCredentialManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCredentialManager.class);

    /**
     * Credential type and provider values written into the request bodies: the AWS pair goes into
     * AwsCloudAccountCredentialsRequest and the ABFS pair into ABFSAccountCredentialRequest.
     */
    private static final String CREDENTIAL_TYPE_AWS_ACCESSKEY = "AWS_ACCESSKEY";
    private static final String CREDENTIAL_TYPE_ABFS_ACCESSKEY = "ABFS_ACCESSKEY";
    private static final String PROVIDER_AWS = "AWS";
    private static final String PROVIDER_ABFS = "ABFS";

    /**
     * The client is used for both the existence lookup and the create post; apart from it and the
     * constants, this class holds no state.
     */
    private final ReplicationManagerRestClient rmRestClient;

    public ClusterCredentialManager(ReplicationManagerRestClient rmRestClient) {
        this.rmRestClient = rmRestClient;
    }

    /**
     * Creates a credential on the target cluster based on the target cluster platform.
     * Routes to either AWS S3 or Azure ADLS credential creation based on the platform.
     *
     * @param transitionId                The transition ID
     * @param clusterIds                  List of cluster IDs where credential should be created
     * @param targetClusterPlatform       The target cluster platform (AWS or AZURE)
     * @param transitionUserSettingProvider Provider for retrieving user settings
     * @param context                     Replication context
     * @return The status of the credential creation
     */
    public String createCredentialOnCluster(Long transitionId,
                                           List<String> clusterIds,
                                           String targetClusterPlatform,
                                           TransitionUserSettingProvider transitionUserSettingProvider,
                                           ReplicationContext context) {
        // All five arguments are required, and a null fails here with NullPointerException before
        // any setting is read or any remote call is made.
        Objects.requireNonNull(transitionId, "transitionId must not be null");
        Objects.requireNonNull(clusterIds, "clusterIds must not be null");
        Objects.requireNonNull(targetClusterPlatform, "targetClusterPlatform must not be null");
        Objects.requireNonNull(transitionUserSettingProvider, "transitionUserSettingProvider must not be null");
        Objects.requireNonNull(context, "context must not be null");

        // An empty list is rejected because both create methods read the first cluster id with
        // get(0) for the existence check.
        if (clusterIds.isEmpty()) {
            throw new IllegalArgumentException("clusterIds must not be empty");
        }

        String createCredentialActionStatus;
        // The platform string is mapped to a ClusterPlatform constant. Only AWS and AZURE are
        // handled; any other constant reaches the default branch and ends in an ApiException
        // naming the original string.
        switch (ClusterPlatform.getClusterPlatform(targetClusterPlatform)) {
            case AWS:
                // The request is built before the create call, so every user setting for the
                // transition is read even when the credential turns out to exist already.
                createCredentialActionStatus = createCredentialOnAwsCluster(
                        context,
                        generateCreateAwsCredentialRequest(transitionId, clusterIds, transitionUserSettingProvider)
                );
                break;
            case AZURE:
                createCredentialActionStatus = createCredentialOnAzureCluster(
                        context,
                        generateCreateABFSCredentialRequest(transitionId, clusterIds, transitionUserSettingProvider)
                );
                break;
            default:
                throw new com.wellerix.migration.cma.master.commons.exceptions.ApiException(
                        "%s is not a supported cloud platform!".formatted(targetClusterPlatform)
                );
        }

        return createCredentialActionStatus;
    }

    /**
     * Creates AWS S3 credential on the target cluster.
     * Checks if credential already exists before creating.
     *
     * @param context             BDR context
     * @param createAwsCredentialRequest The AWS credential request
     * @return The status of the credential creation
     */
    private String createCredentialOnAwsCluster(ReplicationContext context,
                                                AwsCloudAccountCredentialsRequest createAwsCredentialRequest) {
        // The credential name is also the request id, and it is the key for the existence lookup.
        String credName = createAwsCredentialRequest.getId();
        try {
            // Only the first cluster is queried. For clusterIds ["c1", "c2"] the lookup runs
            // against c1 alone, while the create request still lists both clusters.
            GetCredentialsFromClusterByNameResponse[] credentialResponse =
                    rmRestClient.getCredentialsFromClusterByName(context,
                            createAwsCredentialRequest.getClusters().get(0).getId(),
                            credName);
            // A null or empty array means no credential with this name was found, so creation goes
            // ahead; any non-empty result, whatever its contents, leads to the skip branch.
            if (credentialResponse == null || credentialResponse.length == 0) {
                PostActionClusterResponse response = rmRestClient.postCreateCredential(context, createAwsCredentialRequest);
                LOGGER.info("Created AWS credential: {}", credName);
                // The status returned is the one inside the post-action response. A missing
                // response or a missing post-action payload becomes an ApiException that carries
                // the response's string form.
                if (response != null && response.getPostActionResponse() != null) {
                    return response.getPostActionResponse().getStatus();
                } else {
                    throw new com.wellerix.migration.cma.master.commons.exceptions.ApiException(
                            "Failed to create credential on aws cluster " + response
                    );
                }
            } else {
                // "SKIPPED" is returned in place of a status, so the caller can tell an existing
                // credential from a new one.
                LOGGER.debug("Skip creating aws credential as it already exists: {}", credName);
                return "SKIPPED";
            }
        } catch (CdpServiceException e) {
            throw new com.wellerix.migration.cma.master.commons.exceptions.ApiException(
                    "Failed to create or get credential for aws cluster", e
            );
        }
    }

    /**
     * Creates Azure ADLS credential on the target cluster.
     * Checks if credential already exists before creating.
     *
     * @param context                  BDR context
     * @param createABFSCredentialRequest The ABFS credential request
     * @return The status of the credential creation
     */
    private String createCredentialOnAzureCluster(ReplicationContext context,
                                                  ABFSAccountCredentialRequest createABFSCredentialRequest) {
        // Runs the same lookup-then-create sequence as the AWS path; only the request type and the
        // log and error texts differ.
        String credName = createABFSCredentialRequest.getId();
        try {
            GetCredentialsFromClusterByNameResponse[] credentialResponse =
                    rmRestClient.getCredentialsFromClusterByName(context,
                            createABFSCredentialRequest.getClusters().get(0).getId(),
                            credName);
            if (credentialResponse == null || credentialResponse.length == 0) {
                PostActionClusterResponse response = rmRestClient.postCreateCredential(context, createABFSCredentialRequest);
                LOGGER.info("Created Azure credential: {}", credName);
                if (response != null && response.getPostActionResponse() != null) {
                    return response.getPostActionResponse().getStatus();
                } else {
                    throw new com.wellerix.migration.cma.master.commons.exceptions.ApiException(
                            "Failed to create credential on azure cluster " + response
                    );
                }
            } else {
                LOGGER.debug("Skip creating azure credential as it already exists: {}", credName);
                return "SKIPPED";
            }
        } catch (CdpServiceException e) {
            throw new com.wellerix.migration.cma.master.commons.exceptions.ApiException(
                    "Failed to create or get credential for azure cluster", e
            );
        }
    }

    /**
     * Generates AWS S3 credential request from transition settings.
     *
     * @param transitionId                  The transition ID
     * @param clusterIds                    List of cluster IDs
     * @param transitionUserSettingProvider Provider for user settings
     * @return The AWS cloud account credentials request
     */
    private AwsCloudAccountCredentialsRequest generateCreateAwsCredentialRequest(
            Long transitionId,
            List<String> clusterIds,
            TransitionUserSettingProvider transitionUserSettingProvider) {
        // The access key id and the secret are read from the transition's user settings, each with
        // an empty-string default and converted with toString.
        AwsCloudAccountCredentialsRequest.AccountCredentials accountCredentials =
                new AwsCloudAccountCredentialsRequest.AccountCredentials();
        accountCredentials.setCredentialType(CREDENTIAL_TYPE_AWS_ACCESSKEY);
        accountCredentials.setAccessKeyId(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_aws_s3_bucket_access_key", "")
                        .toString()
        );
        accountCredentials.setSecretAccessKey(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_aws_s3_bucket_secret_key", "")
                        .toString()
        );

        // AccountDetails carries only the provider name; the clusters, credentials and id sit on
        // the top-level request.
        CreateCredentialRequest.AccountDetails accountDetails = new CreateCredentialRequest.AccountDetails();
        accountDetails.setProvider(PROVIDER_AWS);

        AwsCloudAccountCredentialsRequest createAwsCredentialRequest = new AwsCloudAccountCredentialsRequest();
        // Each cluster id becomes a Cluster entry tagged "CLASSIC", so the credential is requested
        // for all given clusters, in list order.
        createAwsCredentialRequest.setClusters(clusterIds.stream()
                .map(clusterId -> new CreateCredentialRequest.Cluster(clusterId, "CLASSIC"))
                .toList());
        createAwsCredentialRequest.setAccountCredentials(accountCredentials);
        createAwsCredentialRequest.setAccountDetails(accountDetails);
        // The credential name setting becomes the request id, which createCredentialOnAwsCluster
        // also uses as the existence lookup key.
        createAwsCredentialRequest.setId(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_aws_s3_credential_name", "")
                        .toString()
        );
        // The AWS request is given version 1; the ABFS builder below sets no version.
        createAwsCredentialRequest.setVersion(1L);

        return createAwsCredentialRequest;
    }

    /**
     * Generates Azure ADLS credential request from transition settings.
     *
     * @param transitionId                  The transition ID
     * @param clusterIds                    List of cluster IDs
     * @param transitionUserSettingProvider Provider for user settings
     * @return The ABFS account credential request
     */
    private ABFSAccountCredentialRequest generateCreateABFSCredentialRequest(
            Long transitionId,
            List<String> clusterIds,
            TransitionUserSettingProvider transitionUserSettingProvider) {
        ABFSAccountCredentialRequest.AccountCredentials accountCredentials =
                new ABFSAccountCredentialRequest.AccountCredentials();
        // The client id, client secret and tenant id are read from the same settings source with
        // empty-string defaults. The tenant id setting is placed in the auth token endpoint field.
        accountCredentials.setCredentialType(CREDENTIAL_TYPE_ABFS_ACCESSKEY);
        accountCredentials.setClientId(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_adls_client_id", "")
                        .toString()
        );
        accountCredentials.setClientSecret(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_adls_client_key", "")
                        .toString()
        );
        accountCredentials.setAuthTokenEndpoint(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_adls_tenant_id", "")
                        .toString()
        );

        CreateCredentialRequest.AccountDetails accountDetails = new CreateCredentialRequest.AccountDetails();
        accountDetails.setProvider(PROVIDER_ABFS);

        ABFSAccountCredentialRequest createABFSCredentialRequest = new ABFSAccountCredentialRequest();
        // Cluster entries are built the same way as for AWS: one "CLASSIC" entry per id, in list
        // order.
        createABFSCredentialRequest.setClusters(clusterIds.stream()
                .map(clusterId -> new CreateCredentialRequest.Cluster(clusterId, "CLASSIC"))
                .toList());
        createABFSCredentialRequest.setAccountCredentials(accountCredentials);
        createABFSCredentialRequest.setAccountDetails(accountDetails);
        // The ADLS credential name setting becomes the request id and therefore the lookup key in
        // createCredentialOnAzureCluster.
        createABFSCredentialRequest.setId(
                transitionUserSettingProvider.getUserSettingValue(transitionId, "target_adls_credential_name", "")
                        .toString()
        );

        return createABFSCredentialRequest;
    }
}

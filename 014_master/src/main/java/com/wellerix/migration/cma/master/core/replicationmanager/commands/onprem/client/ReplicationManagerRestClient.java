/*
 * Calls the replication manager API at the context's RM URL to fetch an XSRF token, list policies
 * and clusters, create, test and delete policies, look up and create credentials, register
 * clusters and read a cluster job. getXsrfToken alone sends no token: it pulls one out of the
 * Set-Cookie header of a /buildInfo reply. Every other method sends the token from
 * ReplicationContext as both an XSRF-TOKEN cookie and an X-XSRF-TOKEN header, through the
 * context's shared JAX-RS Client and base URL. Each call runs as a lambda inside
 * RestResponseHandler.executeWithErrorHandling. deletePolicy reads its own status and treats a
 * missing policy as a result, while the remaining calls decode through handleResponse.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.rest.RestResponseHandler;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationContext;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.CreateCredentialRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.GetCredentialsFromClusterByNameResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ListClustersResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ListPoliciesResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PolicySubmitRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PostActionClusterResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.RegisterClustersRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.RegisterClustersResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.TestPolicyRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.GetCredentialsFromClusterByNameResponseReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.ListClustersResponseReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.ListPoliciesResponseReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.PostActionClusterResponseReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.RegisterClustersResponseReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.PolicySubmitRequestWriter;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.TestPolicyRequestWriter;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplicationManagerRestClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplicationManagerRestClient.class);
    /**
     * These path templates are appended to the RM base URL, and their %s slots are filled with
     * String.formatted in argument order.
     */
    private static final String API_URL_LIST_POLICIES_TEMPLATE = "/policies";
    /**
     * The target cluster CRN comes first and the policy name second, so "c1" and "p1" give
     * "/clusters/c1/policy/p1/submit".
     */
    private static final String API_URL_CREATE_POLICY_TEMPLATE = "/clusters/%s/policy/%s/submit";
    private static final String API_URL_TEST_POLICY_TEMPLATE = "/clusters/%s/policy/test";
    /**
     * The cluster id fills the first slot and the credential name the second.
     */
    private static final String API_URL_GET_CREDENTIALS_FROM_CLUSTER_BY_NAME_TEMPLATE = "/cluster/%s/credName/%s";
    private static final String API_URL_CREATE_CREDENTIAL_TEMPLATE = "/store/credential";
    private static final String API_URL_REGISTER_CLUSTERS_TEMPLATE = "/cm/registerClusters";
    private static final String API_URL_LIST_CLUSTERS_TEMPLATE = "/clusters";
    /**
     * Only the cluster CRN is formatted in, and getJob adds the command id as a query parameter.
     */
    private static final String API_URL_GET_CLUSTER_JOB_TEMPLATE = "/clusters/%s/job";

    /**
     * Reads the XSRF token from the server instead of sending one. Throws ApiException when the
     * reply has no Set-Cookie header or none of its values starts with XSRF-TOKEN.
     */
    public String getXsrfToken(Client rmClient, String apiUrl) {
        return RestResponseHandler.executeWithErrorHandling(() -> {
            MultivaluedMap<String, String> headers;
            // A plain GET to /buildInfo carries no cookie or token, and its status is never
            // checked: only the reply headers matter.
            try (Response response = rmClient
                    .target(apiUrl)
                    .path("/buildInfo")
                    .request()
                    .get()) {
                // The headers are taken while the response is open, and they are examined after
                // the try block has closed it.
                headers = response.getStringHeaders();
            }

            if (headers.containsKey(HttpHeaders.SET_COOKIE)) {
                // When several Set-Cookie values are present, the first one that starts with
                // XSRF-TOKEN wins. For "XSRF-TOKEN=abc; Path=/", splitting on ";" keeps
                // "XSRF-TOKEN=abc", and the second piece after splitting on "=" gives "abc".
                return headers
                        .get(HttpHeaders.SET_COOKIE)
                        .stream()
                        .filter(header -> header.startsWith("XSRF-TOKEN"))
                        .findFirst()
                        .map(header -> header.split(";")[0])
                        .map(cookie -> cookie.split("=")[1])
                        .orElseThrow(() -> new ApiException("XSRF-TOKEN is not in the Set-Cookie header value: " + apiUrl));
            } else {
                // A reply with no Set-Cookie header at all fails here, before any cookie is
                // parsed.
                throw new ApiException("Set-Cookie is missing from the response header: " + apiUrl);
            }
        }, "getXsrfToken", apiUrl);
    }

    public ListPoliciesResponse getListPolicies(ReplicationContext context) {
        String errorContext = "listPolicies";
        // Two labels are in play: handleResponse gets "listPolicies" while
        // executeWithErrorHandling gets "callListPolicies". The same split applies in most methods
        // below.
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(ListPoliciesResponseReader.class)
                    .path(API_URL_LIST_POLICIES_TEMPLATE)
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .get()) {

                return RestResponseHandler.handleResponse(response, ListPoliciesResponse.class, errorContext);
            }
        }, "callListPolicies", context.getRmApiUrl());
    }

    public PostActionClusterResponse postCreatePolicy(ReplicationContext context,
                                                      String targetClusterCrn, String policyName,
                                                      PolicySubmitRequest message) {
        LOGGER.trace("Calling create policy: {}, message: {}", context.getRmApiUrl(), message);
        String errorContext = "createPolicy";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            // PolicySubmitRequestWriter serialises the message and PostActionClusterResponseReader
            // parses the reply, and both are registered on this target only.
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(PolicySubmitRequestWriter.class)
                    .register(PostActionClusterResponseReader.class)
                    .path(API_URL_CREATE_POLICY_TEMPLATE.formatted(targetClusterCrn, policyName))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {
                return RestResponseHandler.handleResponse(response, PostActionClusterResponse.class, errorContext);
            }
        }, "callCreatePolicy", context.getRmApiUrl());
    }

    public GetCredentialsFromClusterByNameResponse[] getCredentialsFromClusterByName(ReplicationContext context, String clusterId, String credentialName) {
        String errorContext = "getCredentialsFromClusterByName";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(GetCredentialsFromClusterByNameResponseReader.class)
                    .path(API_URL_GET_CREDENTIALS_FROM_CLUSTER_BY_NAME_TEMPLATE.formatted(clusterId, credentialName))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .get()) {

                // handleResponse is asked for an array type, so the result holds every credential
                // entry that the reply contains.
                return RestResponseHandler.handleResponse(response, GetCredentialsFromClusterByNameResponse[].class, errorContext);
            }
        }, "callGetCredentialsFromClusterByName", context.getRmApiUrl());
    }

    public PostActionClusterResponse postCreateCredential(ReplicationContext context, CreateCredentialRequest message) {
        LOGGER.trace("Calling create credential: {}, message: {}", context.getRmApiUrl(), message);
        String errorContext = "createCredential";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            // Only a reader is registered here, so the CreateCredentialRequest body is written by
            // whichever JSON provider the shared client already supplies.
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(PostActionClusterResponseReader.class)
                    .path(API_URL_CREATE_CREDENTIAL_TEMPLATE)
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {

                return RestResponseHandler.handleResponse(response, PostActionClusterResponse.class, errorContext);
            }
        }, "callCreateCredential", context.getRmApiUrl());
    }

    public ListClustersResponse getListClusters(ReplicationContext context) {
        String errorContext = "listClusters";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(ListClustersResponseReader.class)
                    .path(API_URL_LIST_CLUSTERS_TEMPLATE)
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .get()) {

                return RestResponseHandler.handleResponse(response, ListClustersResponse.class, errorContext);
            }
        }, "callListClusters", context.getRmApiUrl());
    }

    public RegisterClustersResponse postRegisterClusters(ReplicationContext context, RegisterClustersRequest message) {
        LOGGER.trace("Calling register cluster: {}, message: {}", context.getRmApiUrl(), message);
        String errorContext = "registerClusters";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            // As with credentials, no writer is registered, so RegisterClustersRequest goes out
            // through the client's existing JSON handling.
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(RegisterClustersResponseReader.class)
                    .path(API_URL_REGISTER_CLUSTERS_TEMPLATE)
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {

                return RestResponseHandler.handleResponse(response, RegisterClustersResponse.class, errorContext);
            }
        }, "callRegisterClusters", context.getRmApiUrl());
    }

    /**
     * Deleting a policy that the server reports as absent is not an error: a synthetic NOT_FOUND
     * response comes back instead. Other failures throw ApiException.
     */
    public PostActionClusterResponse deletePolicy(ReplicationContext context, String targetClusterName, String policyName) {
        LOGGER.trace("Calling callDeletePolicy {}: {}", context.getRmApiUrl(), policyName);
        return RestResponseHandler.executeWithErrorHandling(() ->  {
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(PostActionClusterResponseReader.class)
                    .path("clusters/%s/policy/%s".formatted(targetClusterName, policyName))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .delete()) {
                // A 200 counts as success only when the decoded body carries a postActionResponse.
                // A 200 whose body lacks one is turned into an exception.
                if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                    PostActionClusterResponse postActionClusterResponse = response.readEntity(PostActionClusterResponse.class);
                    if (postActionClusterResponse.getPostActionResponse() != null) {
                        return postActionClusterResponse;
                    } else {
                        throw new ApiException("Api callDeletePolicy failed! Error: %s calling of %s".
                                formatted(postActionClusterResponse, context.getRmApiUrl()));
                    }
                } else {
                    // On any status other than 200 the body is read as text, both to search it and
                    // to use it in the exception message.
                    String responseString = response.readEntity(String.class);
                    // The decision depends only on this phrase appearing anywhere in the error
                    // body, whatever the status code is.
                    if (!responseString.contains("No matching entity found")) {
                        throw new ApiException("Invalid callDeletePolicy response! %d:%s, %s".
                                formatted(response.getStatus(), response.getStatusInfo(), responseString));
                    } else {
                        // The synthetic reply has status "NOT_FOUND" and names the policy and
                        // cluster, for example "Policy p1 not found on cluster c1".
                        return PostActionClusterResponse.builder()
                                .postActionResponse(PostActionClusterResponse.PostActionResponse.builder()
                                        .status("NOT_FOUND")
                                        .message("Policy %s not found on cluster %s".formatted(policyName, targetClusterName))
                                        .build())
                                .build();
                    }
                }
            }
        }, "callDeletePolicy", context.getRmApiUrl());
    }

    /**
     * commandId must not be null, because its toString is called while the request is built. Id 42
     * with CRN "c1" gives "/clusters/c1/job?commandId=42".
     */
    public ClusterJobResponse getJob(ReplicationContext context, String targetCrn, Long commandId) {
        LOGGER.trace("Calling callGetClusterJob {}: {}", context.getRmApiUrl(), commandId);
        String errorContext = "getClusterJob";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(ListPoliciesResponseReader.class)
                    .path(API_URL_GET_CLUSTER_JOB_TEMPLATE.formatted(targetCrn))
                    .queryParam("commandId", commandId.toString())
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .get()) {

                return RestResponseHandler.handleResponse(response, ClusterJobResponse.class, errorContext);
            }
        }, "callGetClusterJob", context.getRmApiUrl());
    }

    public PostActionClusterResponse postPolicyTest(ReplicationContext context, String targetClusterCrn, TestPolicyRequest message) {
        LOGGER.trace("Calling test policy (create peer): {}, message: {}", context.getRmApiUrl(), message);
        String errorContext = "testPolicy";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            // TestPolicyRequestWriter writes the body, the path carries only the target cluster
            // CRN, and the reply is decoded as PostActionClusterResponse.
            try (Response response = context.getRmClient()
                    .target(context.getRmApiUrl())
                    .register(TestPolicyRequestWriter.class)
                    .register(PostActionClusterResponseReader.class)
                    .path(API_URL_TEST_POLICY_TEMPLATE.formatted(targetClusterCrn))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {
                return RestResponseHandler.handleResponse(response, PostActionClusterResponse.class, errorContext);
            }
        }, "callTestPolicy", context.getRmApiUrl());
    }

}

/*
 * Issues HTTP calls against the API at the context's CM proxy URL: reading peers and the API
 * version, and posting remote-copy-listing, file-transfer, limited-copy and copy-listing-transform
 * requests under a target cluster and service path. Each method builds its request on the JAX-RS
 * Client held by ReplicationContext, or passed in for the version call. It registers the reader
 * and writer classes that turn its message and reply to and from JSON, and attaches the XSRF token
 * as both a cookie and a header. The request runs inside a lambda handed to
 * RestResponseHandler.executeWithErrorHandling together with a label and the base URL, and most
 * replies are decoded by RestResponseHandler.handleResponse. The class keeps no state beyond its
 * logger, so each call depends only on its arguments.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.rest.RestResponseHandler;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationContext;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCmPeers;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCommand;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiLimitedDistCpRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiRemoteCopyListingRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransferFileReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransformCopylistingReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.ApiCmPeersResponseReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.cm.ApiCommandReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm.ApiLimitedDistCpRequestWriter;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm.ApiRemoteCopyListingRequestWriter;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm.ApiTransferFileReqWriter;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm.ApiTransformCopylistingReqWriter;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClouderaManagerRestClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClouderaManagerRestClient.class);

    public ApiCmPeers getPeers(ReplicationContext context) {
        LOGGER.trace("Calling getPeers {}", context.getCmProxyApiUrl());
        String errorContext = "getPeers";
        // The whole request runs inside this lambda, and errorContext labels the call both here
        // and in handleResponse.
        return RestResponseHandler.executeWithErrorHandling(() -> {
            // The try-with-resources block closes the Response once it exits, so the entity has to
            // be decoded inside it; a closed Response can no longer yield its body. The same token
            // goes out as the XSRF-TOKEN cookie and the X-XSRF-TOKEN header so the server can
            // match the two.
            try (Response response = context.getRmClient()
                    .target(context.getCmProxyApiUrl())
                    .register(ApiCmPeersResponseReader.class)
                    .path("cm/peers")
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .get()) {

                // The result is whatever handleResponse decodes as ApiCmPeers, using the
                // ApiCmPeersResponseReader registered on this target.
                return RestResponseHandler.handleResponse(response, ApiCmPeers.class, errorContext);
            }
        }, errorContext, context.getCmProxyApiUrl());
    }

    public ApiCommand postRunHdfsRemoteCopyListing(ReplicationContext context, ApiRemoteCopyListingRequest message,
                                                   String targetClusterName, String targetService) {
        LOGGER.trace("Calling callRunHdfsRemoteCopyListing {}: {}", context.getCmProxyApiUrl(), message);
        String errorContext = "callRunHdfsRemoteCopyListing";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            // The path is the cluster and service names formatted into the template, so cluster
            // "c1" and service "svc" give
            // "clusters/c1/services/svc/replications/runHdfsRemoteCopyListing".
            try (Response response = context.getRmClient()
                    .target(context.getCmProxyApiUrl())
                    .register(ApiRemoteCopyListingRequestWriter.class)
                    .register(ApiCommandReader.class)
                    .path("clusters/%s/services/%s/replications/runHdfsRemoteCopyListing".formatted(targetClusterName, targetService))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {

                // Unlike the other calls, this one checks the status itself, and only exactly 200
                // passes; a 201 or 202 is treated as an error. The body is read as plain text so
                // that it can go into the exception message.
                if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                    String errorBody = response.readEntity(String.class);
                    throw new ApiException("Invalid callRunHdfsRemoteCopyListing response! %d:%s, %s".
                            formatted(response.getStatus(), response.getStatusInfo(), errorBody));
                }

                // ApiCommandReader, registered above, turns the body into ApiCommand.
                ApiCommand apiCommand = response.readEntity(ApiCommand.class);
                // Boolean.TRUE.equals treats a null active flag the same as false, so a command
                // that reports no flag also fails, and its result message goes into the exception.
                if (!Boolean.TRUE.equals(apiCommand.getActive())) {
                    throw new ApiException("Api callRunHdfsRemoteCopyListing failed! Error: %s calling of %s".
                            formatted(apiCommand.getResultMessage(), context.getCmProxyApiUrl()));
                }

                // A command is only returned here when the server reports it as active.
                return apiCommand;
            }
        }, errorContext, context.getCmProxyApiUrl());
    }

    public ApiCommand postTransferFile(ReplicationContext context, ApiTransferFileReq message,
                                       String targetClusterName, String targetServiceName) {
        LOGGER.trace("Calling callTransferFile {}: {}", context.getCmProxyApiUrl(), message);
        String errorContext = "callTransferFile";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = context.getRmClient()
                    .target(context.getCmProxyApiUrl())
                    .register(ApiTransferFileReqWriter.class)
                    .register(ApiCommandReader.class)
                    .path("clusters/%s/services/%s/replications/transferFile".
                            formatted(targetClusterName, targetServiceName))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {

                // Here the reply goes straight through handleResponse, and the active flag is not
                // checked the way postRunHdfsRemoteCopyListing checks it.
                return RestResponseHandler.handleResponse(response, ApiCommand.class, errorContext);
            }
        }, errorContext, context.getCmProxyApiUrl());
    }

    public ApiCommand postRunLimitedDistCp(ReplicationContext context, ApiLimitedDistCpRequest message,
                                           String targetClusterName, String targetServiceName) {
        LOGGER.trace("Calling callRunLimitedDistCp {}: {}", context.getCmProxyApiUrl(), message);
        String errorContext = "callRunLimitedDistCp";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = context.getRmClient()
                    .target(context.getCmProxyApiUrl())
                    .register(ApiLimitedDistCpRequestWriter.class)
                    .register(ApiCommandReader.class)
                    .path("clusters/%s/services/%s/replications/runLimitedDistCp".
                            formatted(targetClusterName, targetServiceName))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {

                // Decoding uses ApiCommandReader, and the request body is written by
                // ApiLimitedDistCpRequestWriter. Both are registered on this target only.
                return RestResponseHandler.handleResponse(response, ApiCommand.class, errorContext);
            }
        }, errorContext, context.getCmProxyApiUrl());
    }

    public ApiCommand postTransformCopyListing(ReplicationContext context, ApiTransformCopylistingReq message,
                                               String targetClusterName, String targetServiceName) {
        LOGGER.trace("Calling postTransformCopyListing {}: {}", context.getCmProxyApiUrl(), message);
        String errorContext = "postTransformCopyListing";
        return RestResponseHandler.executeWithErrorHandling(() ->  {
            try (Response response = context.getRmClient()
                    .target(context.getCmProxyApiUrl())
                    .register(ApiTransformCopylistingReqWriter.class)
                    .register(ApiCommandReader.class)
                    .path("clusters/%s/services/%s/replications/transformCopyListing".
                            formatted(targetClusterName, targetServiceName))
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", context.getXsrfToken())
                    .header("X-XSRF-TOKEN", context.getXsrfToken())
                    .post(Entity.entity(message, MediaType.APPLICATION_JSON))) {

                // The decoded ApiCommand is returned as handleResponse gives it, with no check of
                // its active flag.
                return RestResponseHandler.handleResponse(response, ApiCommand.class, errorContext);
            }
        }, errorContext, context.getCmProxyApiUrl());
    }

    /**
     * Works from a raw URL, client and token instead of a ReplicationContext. No reader is
     * registered, so the result is the reply body decoded as a String by handleResponse.
     */
    public String getApiVersion(String apiUrl, Client rmClient, String xsrfToken) {
        LOGGER.trace("Calling getApiVersion {}", apiUrl);
        String errorContext = "getApiVersion";
        return RestResponseHandler.executeWithErrorHandling(() -> {
            try (Response response = rmClient
                    .target(apiUrl)
                    .path("version")
                    .request(MediaType.APPLICATION_JSON)
                    // Add XSRF token cookie and header
                    .cookie("XSRF-TOKEN", xsrfToken)
                    .header("X-XSRF-TOKEN", xsrfToken)
                    .get()) {

                return RestResponseHandler.handleResponse(response, String.class, errorContext);
            }
        }, errorContext, apiUrl);
    }

}

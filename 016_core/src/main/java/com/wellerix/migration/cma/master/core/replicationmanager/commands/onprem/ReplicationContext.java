/*
 * Immutable holder for the server, URLs, API version, JAX-RS client, XSRF token and cluster CRN
 * used in replication manager calls; toBuilder lets callers copy it with changed fields.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;

import jakarta.ws.rs.client.Client;

import lombok.Builder;
import lombok.Getter;

/**
 * Common onprem context interacting with RM.
 */
@Builder(toBuilder = true)
@Getter
public class ReplicationContext {

    private final BasicAuthRestServer rmServer;
    private final String rmApiUrl;
    private final Integer apiVersion;
    private final Client rmClient;

    private final String xsrfToken;
    private final String clusterCrn;
    private final String cmProxyApiUrl;

}

package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Answer of the cluster manager's Kerberos information read of one cluster.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class KerberosInfoResponse {
    private boolean kerberized;
    private String kdcType;
    private String kerberosRealm;
    private String kdcHost;
    private String adminHost;
    private String domain;
}

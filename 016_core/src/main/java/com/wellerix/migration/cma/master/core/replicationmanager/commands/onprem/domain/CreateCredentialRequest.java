/*
 * Shared shape for credential-creation requests: provider details, a list of target clusters and a
 * version. Provider-specific credentials plug in through an abstract nested type.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
public abstract class CreateCredentialRequest {

    private String id;
    private AccountCredentials accountCredentials;
    private AccountDetails accountDetails;
    private List<Cluster> clusters;
    private Long version;

    @Data
    public static abstract class AccountCredentials {}

    @Data
    public static class AccountDetails {

        private String provider;
        private List<String> customConfigs;

    }

    @Data
    @AllArgsConstructor
    public static class Cluster {

        private String id;
        private String clusterType;

    }
}

/*
 * Request carrying ABFS account credentials, made of a client id, a client secret and an auth
 * token endpoint, together with a credential type.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class ABFSAccountCredentialRequest extends CreateCredentialRequest {

    @EqualsAndHashCode(callSuper = false)
    @Data
    public static class AccountCredentials extends CreateCredentialRequest.AccountCredentials {
        private String credentialType;
        private String clientId;
        private String authTokenEndpoint;
        private String clientSecret;
    }
}

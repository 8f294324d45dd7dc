/*
 * Request carrying AWS account credentials as an access key id and a secret access key, together
 * with a credential type.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class AwsCloudAccountCredentialsRequest extends CreateCredentialRequest {

    /**
     * callSuper = false limits equals and hashCode to the fields declared here; the abstract
     * parent declares none.
     */
    @EqualsAndHashCode(callSuper = false)
    @Data
    public static class AccountCredentials extends CreateCredentialRequest.AccountCredentials {
        private String credentialType;
        private String accessKeyId;
        private String secretAccessKey;
    }
}

/*
 * Converts credential entities into CredentialView objects that carry only the name, access key
 * and secret key, either one at a time or for a whole list.
 */
package com.wellerix.migration.cma.core.credentials;

import com.wellerix.migration.cma.commons.domain.credentials.Credential;

import java.util.List;
import java.util.stream.Collectors;

public class CredentialMapper {

    /**
     * Keeps the input order, and an empty list gives an empty list.
     */
    public static List<CredentialView> toCredentialViews(List<Credential> credentials) {
        return credentials.stream().map(CredentialMapper::toCredentialView).collect(Collectors.toList());
    }

    public static CredentialView toCredentialView(Credential credential) {
        return CredentialView.builder()
                .name(credential.getName())
                .accessKey(credential.getAccessKey())
                .secretKey(credential.getSecretKey())
                .build();
    }
}

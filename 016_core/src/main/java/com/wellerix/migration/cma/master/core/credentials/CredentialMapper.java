/*
 * Converts stored credentials into CredentialView objects, copying name, type and access key and
 * masking the secret key when masking is switched on, except for placeholder credentials whose
 * secret passes through unchanged.
 */
package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;

import java.util.Collection;
import java.util.List;

public class CredentialMapper {

    private CredentialMapper() {
    }

    /**
     * Keeps the collection's iteration order; the list built by Stream.toList is unmodifiable.
     */
    public static List<CredentialView> toCredentialViews(Collection<Credential> credentials) {
        return credentials.stream()
                .map(CredentialMapper::toCredentialView)
                .toList();
    }

    public static CredentialView toCredentialView(Credential credential) {
        return CredentialView.builder()
                .name(credential.getName())
                .type(credential.getType())
                .accessKey(credential.getAccessKey())
                .secretKey(secretKeyForView(credential)).build();
    }

    /**
     * Masking applies only when both conditions hold; for example a non-placeholder credential
     * with masking disabled gets its raw secret key.
     */
    private static String secretKeyForView(Credential credential) {
        return !CredentialType.PLACEHOLDER.equals(credential.getType()) &&
                DataMaskingUtils.isEnabledMasking() ?
                DataMaskingUtils.maskPassword(credential.getSecretKey()) :
                credential.getSecretKey();
    }

}

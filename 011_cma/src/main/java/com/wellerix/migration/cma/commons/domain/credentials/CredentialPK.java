/*
 * Key class that identifies a Credential.
 */
package com.wellerix.migration.cma.commons.domain.credentials;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of Credential: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CredentialPK implements Serializable {
    private String name;
    /**
     * Part of the key, so one name may appear once for each CredentialType.
     */
    private CredentialType type;
}

/*
 * Plain data holder listing one stored credential by name, type and key pair; Lombok supplies
 * accessors, builder and constructors.
 */
package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored cloud credential as listed to the user.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CredentialView {
    private String name;
    private CredentialType type;
    private String accessKey;
    private String secretKey;
}

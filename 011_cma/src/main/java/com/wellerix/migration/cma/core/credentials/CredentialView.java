package com.wellerix.migration.cma.core.credentials;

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
    private String accessKey;
    private String secretKey;
}

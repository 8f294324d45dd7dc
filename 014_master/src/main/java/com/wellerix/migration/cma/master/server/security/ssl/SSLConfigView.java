/*
 * Holds the SSL settings as a client sees them, with Lombok-generated accessors, constructors and
 * builder, mirroring SSLConfig plus restartRequired.
 */
package com.wellerix.migration.cma.master.server.security.ssl;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SSLConfigView {

    @Builder.Default
    private boolean enabled = false;

    private String keyStore;

    private String keyStorePassword;

    private String keyStoreType;

    private String keyAlias;

    private String keyPassword;

    private String certPem;

    private String keyPem;

    private String trustStore;

    private String trustStorePassword;

    private String trustStoreType;

    /**
     * Stays false when a builder leaves it unset, as the default view does.
     */
    @Builder.Default
    private boolean restartRequired = false;
}

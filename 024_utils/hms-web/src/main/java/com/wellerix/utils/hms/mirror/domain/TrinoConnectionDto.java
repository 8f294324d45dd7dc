/*
 * Holds everything needed to open and test a JDBC connection to Trino: address, catalog and
 * schema, driver, password or token login, TLS stores, and keys that link to an HCFS profile and a
 * Kerberos credential. The builder defaults are port 8080, the Trino JDBC driver class and
 * PASSWORD authentication.
 */
package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Trino server the program connects to by JDBC.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TrinoConnectionDto implements Cloneable {
    private String key;
    private String name;
    private String description;
    private String host;
    @Builder.Default
    private Integer port = 8080;
    private String catalog;
    private String schema;
    private String jdbcUrl;
    private String driverVersion;
    @Builder.Default
    private String driverClassName = "io.trino.jdbc.TrinoDriver";
    @Builder.Default
    private AuthType authType = AuthType.PASSWORD;
    private String username;
    private String password;
    private String accessToken;
    private boolean useSsl;
    private String sslVerification;
    private String truststorePath;
    private String truststorePassword;
    private String keystorePassword;
    private String hcfsConfigProfileKey;
    private String kerberosCredentialKey;
    private ConnectionTestResults testResults;
    private ConnectionTestResults hcfsTestResults;
    private LocalDateTime created;
    private LocalDateTime modified;

    public enum AuthType {
        PASSWORD,
        JWT
    }

    /**
     * Outcome of the last test of the connection (or of its HCFS profile).
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ConnectionTestResults {
        public enum TestStatus {
            SUCCESS,
            FAILED,
            NEVER_TESTED
        }

        private TestStatus status;
        private LocalDateTime lastTested;
        /** Seconds. */
        private Double duration;
        private String errorMessage;
        private String details;
    }

    @Override
    public TrinoConnectionDto clone() {
        try {
            // super.clone copies the fields one by one, so the original and the copy share the
            // same two ConnectionTestResults objects; replace them on the copy rather than
            // changing them in place.
            return (TrinoConnectionDto) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

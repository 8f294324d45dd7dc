package com.wellerix.utils.hms.mirror.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Domain object representing a stored Kerberos credential.
 * Credentials contain authentication information (keytab or password) for Kerberos authentication.
 * Sensitive data (passwords) are stored encrypted. Keytabs are stored as references to encrypted files in RocksDB.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KerberosCredential implements Cloneable {

    /**
     * Primary key. Taken from name if not provided.
     * Used as the storage key.
     */
    @Schema(description = "Primary key used for storage", accessMode = Schema.AccessMode.READ_WRITE, example = "cdp-prod-svc-account")
    private String key;

    /**
     * User-friendly display name for this credential.
     */
    @Schema(description = "Display name for the credential", required = true, example = "CDP Prod Service Account")
    private String name;

    /**
     * Optional description explaining the purpose of this credential.
     */
    @Schema(description = "Optional description explaining the purpose of this credential",
            example = "Service account for production HDFS and Hive access")
    private String description;

    /**
     * Authentication type: KEYTAB or PASSWORD
     */
    @Schema(description = "Authentication type: KEYTAB or PASSWORD",
            required = true,
            allowableValues = {"KEYTAB", "PASSWORD"},
            example = "KEYTAB")
    private AuthType authType;

    /**
     * Kerberos principal (e.g., "user@REALM.COM")
     */
    @Schema(description = "Kerberos principal (e.g., user@REALM.COM)",
            required = true,
            example = "hms-mirror@PROD.REALM.COM")
    private String principal;

    /**
     * Reference to encrypted keytab stored in RocksDB keytab store.
     * Used when authType is KEYTAB.
     */
    @Schema(description = "Reference ID to encrypted keytab stored in RocksDB. Used when authType is KEYTAB",
            accessMode = Schema.AccessMode.READ_ONLY,
            example = "keytab-uuid-12345")
    private String keytabId;

    /**
     * Encrypted password.
     * Used when authType is PASSWORD.
     */
    @Schema(description = "Encrypted password for authentication. Used when authType is PASSWORD",
            accessMode = Schema.AccessMode.WRITE_ONLY)
    private String encryptedPassword;

    /**
     * Optional reference to custom krb5.conf file in RocksDB keytab store.
     */
    @Schema(description = "Reference ID to optional custom krb5.conf file stored in RocksDB",
            example = "krb5-conf-uuid-67890")
    private String krb5ConfId;

    /**
     * Flag: Does this credential have a keytab?
     */
    @Schema(description = "Indicates if a keytab has been uploaded for this credential",
            accessMode = Schema.AccessMode.READ_ONLY)
    private boolean hasKeytab;

    /**
     * Flag: Does this credential have a password?
     */
    @Schema(description = "Indicates if a password has been set for this credential",
            accessMode = Schema.AccessMode.READ_ONLY)
    private boolean hasPassword;

    /**
     * Original filename of uploaded keytab(for reference).
     */
    @Schema(description = "Original filename of the uploaded keytab",
            accessMode = Schema.AccessMode.READ_ONLY,
            example = "hms-mirror.keytab")
    private String keytabFilename;

    /**
     * Timestamp when this credential was created.
     */
    @Schema(description = "Timestamp when this credential was created",
            accessMode = Schema.AccessMode.READ_ONLY)
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime created;

    /**
     * Timestamp when this credential was last modified.
     */
    @Schema(description = "Timestamp when this credential was last modified",
            accessMode = Schema.AccessMode.READ_ONLY)
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime modified;

    /**
     * Timestamp when this credential was last used for authentication.
     */
    @Schema(description = "Timestamp when this credential was last used for authentication",
            accessMode = Schema.AccessMode.READ_ONLY)
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime lastUsed;

    /**
     * Result of last test(null if never tested).
     */
    @Schema(description = "Result of the last authentication test",
            accessMode = Schema.AccessMode.READ_ONLY)
    private KerberosTestResult testResult;

    /**
     * Get the primary key, defaulting to the name if not set.
     *
     * @return the key for this credential
     */
    public String getKey() {
        // The key is filled lazily: the first read with no key copies the current name into it,
        // and later name changes leave the key alone. Lombok's equals, hashCode and toString read
        // through this getter by default, so they share this side effect and the exception below,
        // as does JSON serialization.
        if (key == null) {
            if (name == null) {
                // With neither key nor name set there is no storage key to fall back on, so
                // reading fails instead of returning null.
                throw new IllegalStateException("name is required");
            }
            key = name;
        }
        return key;
    }

    /**
     * Check if this credential uses keytab authentication.
     *
     * @return true if keytab authentication
     */
    @JsonIgnore
    public boolean usesKeytab() {
        // A null authType makes both this check and usesPassword return false.
        return authType == AuthType.KEYTAB;
    }

    /**
     * Check if this credential uses password authentication.
     *
     * @return true if password authentication
     */
    @JsonIgnore
    public boolean usesPassword() {
        return authType == AuthType.PASSWORD;
    }

    /**
     * Authentication types.
     */
    public enum AuthType {
        /**
         * Authenticate using a keytab file
         */
        KEYTAB,

        /**
         * Authenticate using a password
         */
        PASSWORD
    }

    /**
     * Clone this credential.
     *
     * @return cloned credential
     */
    @Override
    public KerberosCredential clone() {
        // Object.clone copies fields shallowly. Strings, LocalDateTime and the boolean flags are
        // immutable or primitive, so only the mutable testResult needs its own copy.
        try {
            KerberosCredential cloned = (KerberosCredential) super.clone();
            if (testResult != null) {
                // Without this copy, changing the clone's test result would also change the
                // original's.
                cloned.testResult = testResult.clone();
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so the exception cannot occur here. It is wrapped
            // unchecked so that clone() declares no checked exception.
            throw new RuntimeException("Clone not supported", e);
        }
    }

    /**
     * Test result for a Kerberos credential.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class KerberosTestResult implements Cloneable {
        /**
         * Test status: SUCCESS, FAILED, or NEVER_TESTED
         */
        @Schema(description = "Test status: SUCCESS, FAILED, or NEVER_TESTED")
        private String status;

        /**
         * Timestamp when the test was performed.
         */
        @Schema(description = "Timestamp when the test was performed")
        @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
        private LocalDateTime testedAt;

        /**
         * Duration of the test in milliseconds.
         */
        @Schema(description = "Duration of the test in milliseconds")
        private Long durationMs;

        /**
         * Error message if the test failed.
         */
        @Schema(description = "Error message if the test failed")
        private String errorMessage;

        /**
         * Additional details about the test result.
         */
        @Schema(description = "Additional details about the test result")
        private String details;

        /**
         * A shallow copy is enough here because every field is a String, LocalDateTime or Long,
         * all of them immutable.
         */
        @Override
        public KerberosTestResult clone() {
            try {
                return (KerberosTestResult) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Clone not supported", e);
            }
        }
    }
}

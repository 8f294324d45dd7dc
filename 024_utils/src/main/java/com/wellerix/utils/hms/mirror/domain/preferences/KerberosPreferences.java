/*
 * Holds a Kerberos principal, a secret as keytab content or a password, and an optional cron
 * schedule for ticket refresh. The secrets are write-only in JSON, so they are accepted on input
 * but never written back, and they are left out of toString. The hasKeytab and hasPassword flags
 * are written to JSON but ignored on input. These flags are plain stored fields and are not
 * computed here from the secrets.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Kerberos authentication preferences.
 * Supports both keytab file and password-based authentication with optional scheduled refresh.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Kerberos authentication preferences")
public class KerberosPreferences implements Serializable {

    @Schema(description = "Kerberos principal (e.g., user@REALM.COM)", required = true)
    @NotBlank(message = "Principal is required")
    private String principal;

    @Schema(description = "Base64 encoded keytab file content", accessMode = Schema.AccessMode.WRITE_ONLY)
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @ToString.Exclude
    private String keytabBase64;

    @Schema(description = "Password for kinit (alternative to keytab)", accessMode = Schema.AccessMode.WRITE_ONLY)
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @ToString.Exclude
    private String password;

    @Schema(description = "Cron expression for ticket refresh schedule (e.g., '0 */4 * * *' for every 4 hours)")
    private String refreshSchedule;

    @Schema(description = "Enable automatic ticket recovery when ticket is destroyed or expired (default: true)")
    @Builder.Default
    private boolean autoRecover = true;

    @Schema(description = "Whether keytab is configured", accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private boolean hasKeytab;

    @Schema(description = "Whether password is configured", accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private boolean hasPassword;

    @JsonIgnore
    public boolean hasCredentials() {
        // Either non-empty secret is enough, and having both also returns true; only emptiness is
        // checked, not whether the content is usable.
        return (keytabBase64 != null && !keytabBase64.isEmpty()) || 
               (password != null && !password.isEmpty());
    }

    /**
     * JsonIgnore keeps this derived check from being serialized as a "refreshEnabled" property,
     * since Jackson treats an is-prefixed boolean method as a getter.
     */
    @JsonIgnore
    public boolean isRefreshEnabled() {
        // Any non-empty string enables refresh; the cron syntax itself is not validated here.
        return refreshSchedule != null && !refreshSchedule.isEmpty();
    }
}

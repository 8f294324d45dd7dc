/*
 * Holds the subject fields, key size, validity period and protocol for the program's certificate,
 * plus whether and when one was generated and when it expires. The builder defaults are a 2048-bit
 * key, 365 days and TLSv1.3.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Settings of the program's own TLS certificate.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TlsPreferences {
    private boolean enabled;
    private String serverHostname;
    private String serverCommonName;
    private String organization;
    private String organizationalUnit;
    private String locality;
    private String state;
    private String country;
    private String additionalSans;
    @Builder.Default
    private int keySize = 2048;
    @Builder.Default
    private int validityDays = 365;
    private String keystorePassword;
    @Builder.Default
    private String tlsProtocol = "TLSv1.3";
    private boolean certificateGenerated;
    private LocalDateTime certificateGeneratedAt;
    private LocalDateTime certificateExpiresAt;

    /**
     * Configured once a host name to issue the certificate for is set.
     */
    @JsonIgnore
    public boolean isConfigured() {
        // Only the host name counts; the other subject fields may stay empty, and a blank name
        // counts as unset.
        return serverHostname != null && !serverHostname.isBlank();
    }
}

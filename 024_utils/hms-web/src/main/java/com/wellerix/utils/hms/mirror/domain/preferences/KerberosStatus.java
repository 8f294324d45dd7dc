/*
 * Snapshot of the ticket state: whether it is valid, the principals involved, issue and expiry
 * times, the ticket cache, the raw klist output and any error text.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * State of the program's Kerberos ticket.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KerberosStatus {
    private boolean ticketValid;
    private String principal;
    private String defaultPrincipal;
    private String servicePrincipal;
    private LocalDateTime issueTime;
    private LocalDateTime expirationTime;
    private String ticketCache;
    private String rawKlistOutput;
    private String errorMessage;
}

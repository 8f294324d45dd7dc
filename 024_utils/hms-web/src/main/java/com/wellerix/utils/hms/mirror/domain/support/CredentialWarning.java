package com.wellerix.utils.hms.mirror.domain.support;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Kerberos credential an import could not set up, and why.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CredentialWarning {
    private String principal;
    private String serviceName;
    private String clusterName;
    private String failureReason;
}

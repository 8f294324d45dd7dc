package com.wellerix.migration.cma.master.core.sources.scan.ranger;

import lombok.Builder;

/**
 * Presentation DTO for Ranger service information.
 */
@Builder
public record RangerServiceView(
    String serviceName,
    String serviceType,
    long policyCount
) {}

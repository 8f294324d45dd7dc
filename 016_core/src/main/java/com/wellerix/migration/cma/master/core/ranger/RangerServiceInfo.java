package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.ranger.RangerServiceType;

import lombok.Builder;

/**
 * Lightweight projection of a Ranger service (group of policies sharing the same serviceName).
 */
@Builder
public record RangerServiceInfo(
    String serviceName,
    RangerServiceType serviceType,
    long policyCount
) {}

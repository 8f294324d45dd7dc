package com.wellerix.migration.cma.master.core.transitions;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the request that creates an execution (transition) of a migration plan. The additional
 * properties carry plan-type specific choices, e.g. "createRMPolicies".
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateExecutionRequest {
    private Long planId;
    private String name;
    private String description;
    @Builder.Default
    private Map<String, Object> additionalRequestProperties = new HashMap<>();
}

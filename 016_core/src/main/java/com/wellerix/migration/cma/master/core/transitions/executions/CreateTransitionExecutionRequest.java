/*
 * Request body for creating a transition execution: a free-form property map that bean validation
 * requires to be non-null.
 */
package com.wellerix.migration.cma.master.core.transitions.executions;

import jakarta.validation.constraints.NotNull;

import java.util.Map;

import lombok.Builder;

@Builder
public record CreateTransitionExecutionRequest(@NotNull Map<String, Object> additionalRequestProperties) {

    @NotNull
    public Map<String, Object> additionalRequestProperties() {
        return additionalRequestProperties;
    }
}

/*
 * PUT request body; a null or blank value fails bean validation.
 */
package com.wellerix.migration.cma.master.core.featureflags;

import jakarta.validation.constraints.NotBlank;

public record SetFeatureFlagRequest(@NotBlank String value) {}

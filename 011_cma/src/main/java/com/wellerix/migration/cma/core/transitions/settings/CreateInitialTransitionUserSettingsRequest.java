/*
 * Request type holding only a free-form map of additional properties keyed by string.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import java.util.Map;

import lombok.Data;

@Data
public class CreateInitialTransitionUserSettingsRequest {

    private Map<String, Object> additionalRequestProperties;
}

/*
 * Lombok data holder carrying a single free-form map of named properties whose values may be of
 * any type.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CreateInitialTransitionUserSettingsRequest {
    private Map<String, Object> additionalRequestProperties;
}

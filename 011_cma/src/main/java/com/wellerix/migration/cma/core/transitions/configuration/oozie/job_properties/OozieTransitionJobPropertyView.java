/*
 * Data holder for one job property of a transition: its path and key, the value it started with,
 * and the current value.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_properties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OozieTransitionJobPropertyView {
    private Long transitionId;
    private String path;
    private String key;
    private String originalValue;
    private String value;
}

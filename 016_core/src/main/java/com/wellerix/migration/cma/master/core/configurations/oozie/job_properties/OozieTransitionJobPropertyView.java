/*
 * Lombok data holder for one job property tied to a transition, carrying the property's path and
 * key, an original value and a value.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_properties;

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

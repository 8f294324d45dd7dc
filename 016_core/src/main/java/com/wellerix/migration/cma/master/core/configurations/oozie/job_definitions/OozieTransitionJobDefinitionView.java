/*
 * Transfer object sent to clients for one job path, holding the formatted original definition
 * beside the editable stored definition.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class OozieTransitionJobDefinitionView {

    private Long transitionId;

    private String path;

    private String originalDefinition;

    private String definition;
}

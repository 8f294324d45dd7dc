/*
 * Response shape for one transition's job definition, holding both the formatted original text and
 * the current edited text; Lombok generates accessors, builder and constructors.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OozieTransitionJobDefinitionView {
    private Long transitionId;
    private String path;
    private String originalDefinition;
    private String definition;



}

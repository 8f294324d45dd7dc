/*
 * Builds the read view for one job definition path by pairing the transition's editable definition
 * with the formatted original text.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;

public class OozieTransitionJobDefinitionMapper {

    /**
     * Takes transitionId, path and the edited text from the stored definition, and only the text
     * from the formatted one; both arguments must be non-null because each is dereferenced.
     */
    public static OozieTransitionJobDefinitionView toOozieTransitionJobPropertyView(OozieTransitionJobDefinition definition, OozieFormattedJobDefinition formattedJobDefinition) {
        return OozieTransitionJobDefinitionView
                .builder()
                .transitionId(definition.getTransitionId())
                .path(definition.getPath())
                .originalDefinition(formattedJobDefinition.getDefinition())
                .definition(definition.getDefinition())
                .build();
    }
}

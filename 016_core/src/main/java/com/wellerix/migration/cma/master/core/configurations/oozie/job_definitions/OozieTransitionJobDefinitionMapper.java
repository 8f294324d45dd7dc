/*
 * A static, non-instantiable helper that turns a stored transition job definition and its
 * formatted counterpart into one view for clients.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;

public class OozieTransitionJobDefinitionMapper {

    private OozieTransitionJobDefinitionMapper() {}

    public static OozieTransitionJobDefinitionView toOozieTransitionJobPropertyView(
            OozieTransitionJobDefinition definition,
            OozieFormattedJobDefinition formattedJobDefinition) {
        // The original text comes from the formatted definition and the editable text from the
        // transition row; both arguments are dereferenced, so neither may be null.
        return OozieTransitionJobDefinitionView.builder()
                .transitionId(definition.getTransitionId())
                .path(definition.getPath())
                .originalDefinition(formattedJobDefinition.getDefinition())
                .definition(definition.getDefinition())
                .build();
    }
}

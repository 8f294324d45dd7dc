/*
 * Declares how an existing Oozie job definition is paired with its formatted text to produce a
 * formatted job definition entry.
 */
package com.wellerix.migration.cma.master.commons.configurations.oozie.job_definitions.formatted;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;

/**
 * Creates OozieFormattedJobDefinition entries.
 */
public interface OozieFormattedJobDefinitionProvider {

    /**
     * The formatted text is passed as a plain string alongside the definition it belongs to.
     */
    OozieFormattedJobDefinition createFormattedJobDefinition(OozieJobDefinition existingDefinition, String formattedJobDefinition);
}

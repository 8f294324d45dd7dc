/*
 * Declares one factory method that pairs a scanned Oozie job definition with a formatted body text
 * and returns the resulting formatted job definition.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_definitions.formatted;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;

public interface OozieFormattedJobDefinitionProvider {
    OozieFormattedJobDefinition createFormattedJobDefinition(OozieJobDefinition jobDefinition,
                                                             String formattedBody);
}

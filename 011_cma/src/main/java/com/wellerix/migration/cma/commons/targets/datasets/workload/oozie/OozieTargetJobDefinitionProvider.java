/*
 * Contract for saving Oozie transition job definitions as target job definitions and returning the
 * saved target records.
 */
package com.wellerix.migration.cma.commons.targets.datasets.workload.oozie;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;

import java.util.List;

public interface OozieTargetJobDefinitionProvider {
    List<OozieTargetJobDefinition> saveTargetJobDefinitions(List<OozieTransitionJobDefinition> jobDefinitions);
}

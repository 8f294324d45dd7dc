/*
 * Declares one operation that takes Oozie transition job definitions and returns Oozie target job
 * definitions.
 */
package com.wellerix.migration.cma.master.commons.workloads.oozie;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;

import java.util.List;

public interface OozieTargetJobDefinitionProvider {
    /**
     * The interface sets no rule for null, empty or duplicate input; each implementation decides.
     */
    public List<OozieTargetJobDefinition> saveTargetJobDefinitions(List<OozieTransitionJobDefinition> oozieTransitionJobDefinitions);

}

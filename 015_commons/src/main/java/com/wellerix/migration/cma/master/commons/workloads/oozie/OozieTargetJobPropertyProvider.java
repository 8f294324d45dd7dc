/*
 * Declares one operation that takes Oozie transition job properties and returns Oozie target job
 * properties.
 */
package com.wellerix.migration.cma.master.commons.workloads.oozie;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;

import java.util.List;

public interface OozieTargetJobPropertyProvider {
    /**
     * The interface does not say whether the output matches the input one to one or keeps its
     * order.
     */
    public List<OozieTargetJobProperty> saveTargetJobProperties(List<OozieTransitionJobProperty> targetJobProperties);
}

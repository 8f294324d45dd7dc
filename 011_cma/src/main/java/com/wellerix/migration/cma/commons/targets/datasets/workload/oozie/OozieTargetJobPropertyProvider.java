/*
 * Contract for saving Oozie transition job properties as target job properties and returning the
 * saved target records.
 */
package com.wellerix.migration.cma.commons.targets.datasets.workload.oozie;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobProperty;

import java.util.List;

public interface OozieTargetJobPropertyProvider {
    List<OozieTargetJobProperty> saveTargetJobProperties(List<OozieTransitionJobProperty> jobProperties);
}

/*
 * Declares how transition-specific Oozie job properties are read and updated: a lookup by
 * transition id, and two update methods that take a transition and a list of
 * UpdatedOozieJobProperty items and return transition properties.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;
import java.util.Map;

public interface OozieTransitionJobPropertyProvider {
    List<OozieTransitionJobProperty> getTransitionProperties(Long transitionId);

    List<OozieTransitionJobProperty> updatePropertiesWithNoPreExistingTargetValue(
            Transition transition,
            String targetValue,
            List<UpdatedOozieJobProperty> oozieJobPropertiesToUpdate);

    /**
     * Takes per-type values in a map plus one replacement value, whereas the method above takes a
     * single target value.
     */
    List<OozieTransitionJobProperty> updatePropertiesHdfsToCloudStorage(
            Transition transition,
            Map<JobDefinitionPropertyType, String> differentValues,
            String replaceValue,
            List<UpdatedOozieJobProperty> oozieJobPropertiesToUpdate);
}

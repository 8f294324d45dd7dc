/*
 * Declares how the job properties of a transition are read by transition id and rewritten for the
 * target cluster. Each update method takes the transition and returns the affected property
 * entries. Three of the methods take a map keyed by the job properties types, and two also take a
 * list of UpdatedOozieJobProperty records describing individual changes.
 */
package com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties;

import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.List;
import java.util.Map;

/**
 * Provides and updates OozieTransitionJobProperty entries.
 */
public interface OozieTransitionJobPropertyProvider {

    /**
     * Looks properties up by the transition's numeric id rather than by the transition object.
     */
    List<OozieTransitionJobProperty> getTransitionProperties(Long transitionId);

    /**
     * Updates all properties that don't have a value for the target cluster.
     */
    List<OozieTransitionJobProperty> updatePropertiesWithNoPreExistingTargetValue(
            final Transition transition,
            final String variableName,
            final List<UpdatedOozieJobProperty> updatedProperties
    );

    /**
     * Takes the property values keyed by type, the source path to rewrite and the records of
     * individual changes, and returns a list of property entries.
     */
    List<OozieTransitionJobProperty> updatePropertiesHdfsToCloudStorage(
            Transition transition,
            Map<JobDefinitionPropertyType, String> properties,
            String sourcePath,
            List<UpdatedOozieJobProperty> updatedProperties);

    /**
     * Returns a single entry, built from the original application path, the target property values
     * and the cluster endpoints.
     */
    OozieTransitionJobProperty updateApplicationPathProperties(
            final Transition transition,
            final Map<JobDefinitionPropertyType, String> targetJobProperties,
            final String originalApplicationPath,
            List<ClusterEndpoint> clusterEndpoints
    );
}

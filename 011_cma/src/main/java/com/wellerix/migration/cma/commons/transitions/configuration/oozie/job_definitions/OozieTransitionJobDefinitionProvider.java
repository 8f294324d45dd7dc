/*
 * Declares how transition-specific Oozie job definitions are read and created: one method lists
 * the definitions held for a transition id, and the other builds one from a transition, a scanned
 * job definition and a target cloud storage path.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

public interface OozieTransitionJobDefinitionProvider {

    List<OozieTransitionJobDefinition> getTransitionJobDefinitions(Long transitionId);

    OozieTransitionJobDefinition createTransitionJobDefinition(Transition transition,
                                                               OozieJobDefinition jobDefinition,
                                                               String targetCloudStoragePath);

}

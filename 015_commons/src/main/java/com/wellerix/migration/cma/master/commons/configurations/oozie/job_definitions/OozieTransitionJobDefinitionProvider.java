/*
 * Declares how job definitions tied to a transition are looked up by the transition's id, and how
 * a new one is built from a transition, an existing Oozie job definition and a status string.
 */
package com.wellerix.migration.cma.master.commons.configurations.oozie.job_definitions;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.List;

/**
 * Provides and creates OozieTransitionJobDefinition entries.
 */
public interface OozieTransitionJobDefinitionProvider {

    List<OozieTransitionJobDefinition> getTransitionJobDefinitions(final Long transitionId);

    /**
     * Takes the current transition, the job definition it derives from and the status to record
     * for the transition.
     */
    OozieTransitionJobDefinition createTransitionJobDefinition(
            final Transition currentTransition,
            OozieJobDefinition definition,
            String transitionStatus
    );
}

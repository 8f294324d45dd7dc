/*
 * Builds expression contexts, either with no arguments or from a cluster, a transition, or two
 * managed clusters plus a transition phase. The JEXL evaluator calls the no-argument form when no
 * context is passed.
 */
package com.wellerix.migration.cma.master.commons.el;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

public interface ExpressionContextFactory {

    ExpressionContext create();

    ExpressionContext create(Cluster cluster);

    ExpressionContext create(Transition transition);

    ExpressionContext create(ManagedCluster cluster, TransitionTypes phase, ManagedCluster targetCluster);
}

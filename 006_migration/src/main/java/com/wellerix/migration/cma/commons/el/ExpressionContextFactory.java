/*
 * Declares three ways to build an ExpressionContext: with no input, from a transition, or from a
 * source cluster, transition type and target cluster.
 */
package com.wellerix.migration.cma.commons.el;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

public interface ExpressionContextFactory {

    /**
     * The evaluator's single-argument evaluate calls this overload to get its default context.
     */
    ExpressionContext create();

    ExpressionContext create(final Transition transition);

    ExpressionContext create(final SourceCluster sourceCluster, final TransitionTypes transitionType, final TargetCluster targetCluster);
}

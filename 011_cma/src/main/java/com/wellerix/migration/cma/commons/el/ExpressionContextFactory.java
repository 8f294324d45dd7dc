/*
 * Declares ways to build an expression context, either empty or from a source, transition, target
 * cluster or target, whose variables expressions are then evaluated against.
 */
package com.wellerix.migration.cma.commons.el;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

public interface ExpressionContextFactory {
    ExpressionContext create();
    ExpressionContext create(Source source);
    /**
     * Builds one context from a source, transition types and a target together.
     */
    ExpressionContext create(Source source, TransitionTypes transitionTypes, Target target);
    ExpressionContext create(Transition from);
    ExpressionContext create(TargetCluster targetCluster);
    ExpressionContext create(Target target);
}

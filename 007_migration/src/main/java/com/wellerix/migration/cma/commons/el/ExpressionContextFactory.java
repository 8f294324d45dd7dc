/*
 * Supplies expression contexts for evaluation, either with no cluster data or built from a source
 * cluster, a transition plan and a target cluster.
 */
package com.wellerix.migration.cma.commons.el;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

/**
 * Creates expression contexts.
 */
public interface ExpressionContextFactory {

  ExpressionContext create();

  ExpressionContext create(SourceCluster sourceCluster, TransitionTypes plan, TargetCluster targetCluster);
}

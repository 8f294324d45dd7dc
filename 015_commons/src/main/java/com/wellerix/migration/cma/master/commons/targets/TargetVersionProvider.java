/*
 * Contract for finding target versions: list them all, resolve one from a cluster version and
 * cluster type, or pick the default for a transition type.
 */
package com.wellerix.migration.cma.master.commons.targets;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import java.util.List;

public interface TargetVersionProvider {
    List<TargetVersion> getTargetVersions();

    TargetVersion getTargetVersion(String clusterVersion, ClusterTypeId clusterTypeId);

    TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId);
}

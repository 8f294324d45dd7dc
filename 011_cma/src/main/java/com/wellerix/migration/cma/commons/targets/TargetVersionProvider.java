/*
 * Contract for listing target versions, finding one by its version string, and choosing the
 * default for a transition type.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;

public interface TargetVersionProvider {

    List<TargetVersion> getTargetVersions();

    TargetVersion getTargetVersion(String version);

    TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId);
}

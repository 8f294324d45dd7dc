package com.wellerix.migration.cma.commons.domain.targets;

/**
 * How a target cluster is set up: created by the migration or taken as it stands.
 */
public enum TargetClusterCreationDefinitionType {
    NEW_CLUSTER,
    EXISTING_CLUSTER
}

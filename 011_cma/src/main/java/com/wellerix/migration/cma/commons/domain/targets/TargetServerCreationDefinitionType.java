package com.wellerix.migration.cma.commons.domain.targets;

/**
 * How a target server is given: a server to install, or one that already runs.
 */
public enum TargetServerCreationDefinitionType {
    NEW_SERVER,
    EXISTING_SERVER
}

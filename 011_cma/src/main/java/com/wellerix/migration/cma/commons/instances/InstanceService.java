package com.wellerix.migration.cma.commons.instances;

/**
 * Marker interface for CMA instance services.
 */
public interface InstanceService {
}

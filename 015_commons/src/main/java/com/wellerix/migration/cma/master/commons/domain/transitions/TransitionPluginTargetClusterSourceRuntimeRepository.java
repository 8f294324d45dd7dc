package com.wellerix.migration.cma.master.commons.domain.transitions;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository for the persistence of TransitionPluginTargetClusterSourceRuntime.
 */
public interface TransitionPluginTargetClusterSourceRuntimeRepository extends
        JpaRepository<TransitionPluginTargetClusterSourceRuntime, TransitionPluginTargetClusterSourceRuntimePK> {
}

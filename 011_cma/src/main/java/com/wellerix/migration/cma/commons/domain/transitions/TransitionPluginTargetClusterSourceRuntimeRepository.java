/*
 * Spring Data repository for source runtime rows, keyed by the sourceRuntimeVersion string.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginTargetClusterSourceRuntimeRepository extends JpaRepository<TransitionPluginTargetClusterSourceRuntime, String> {

}

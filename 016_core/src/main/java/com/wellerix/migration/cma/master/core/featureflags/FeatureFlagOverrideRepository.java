/*
 * Spring Data repository for override rows, keyed by the flag key string.
 */
package com.wellerix.migration.cma.master.core.featureflags;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FeatureFlagOverrideRepository extends JpaRepository<FeatureFlagOverride, String> {
}

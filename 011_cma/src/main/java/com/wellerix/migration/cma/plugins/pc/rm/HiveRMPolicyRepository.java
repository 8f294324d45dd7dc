/*
 * Repository for HiveRMPolicy entities with no methods of its own; it inherits RMPolicyRepository
 * and ExtendedJpaRepository, both typed to HiveRMPolicy.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.rm.HiveRMPolicy;

public interface HiveRMPolicyRepository extends RMPolicyRepository<HiveRMPolicy>, ExtendedJpaRepository<HiveRMPolicy> {
}

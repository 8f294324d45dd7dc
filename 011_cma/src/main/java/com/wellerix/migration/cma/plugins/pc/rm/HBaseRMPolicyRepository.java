/*
 * Repository for HBaseRMPolicy entities with no methods of its own; it inherits RMPolicyRepository
 * and ExtendedJpaRepository, both typed to HBaseRMPolicy.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;

public interface HBaseRMPolicyRepository extends RMPolicyRepository<HBaseRMPolicy>, ExtendedJpaRepository<HBaseRMPolicy> {
}

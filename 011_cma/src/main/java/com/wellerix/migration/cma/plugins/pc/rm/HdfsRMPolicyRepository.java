/*
 * Repository for HdfsRMPolicy entities with no methods of its own; it inherits RMPolicyRepository
 * and ExtendedJpaRepository, both typed to HdfsRMPolicy.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.rm.HdfsRMPolicy;

public interface HdfsRMPolicyRepository extends RMPolicyRepository<HdfsRMPolicy>, ExtendedJpaRepository<HdfsRMPolicy> {
}

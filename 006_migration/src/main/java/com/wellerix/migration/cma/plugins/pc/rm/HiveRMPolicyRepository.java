package com.wellerix.migration.cma.plugins.pc.rm;

/**
 * Repository for Hive policies, taking its queries from RMPolicyRepository typed to HiveRMPolicy.
 */
public interface HiveRMPolicyRepository extends RMPolicyRepository<HiveRMPolicy> {}

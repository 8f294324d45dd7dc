package com.wellerix.migration.cma.plugins.pc.rm;

/**
 * Repository for HDFS policies; all of its queries come from the generic RMPolicyRepository, typed
 * to HdfsRMPolicy.
 */
public interface HdfsRMPolicyRepository extends RMPolicyRepository<HdfsRMPolicy> {}

package com.wellerix.migration.cma.master.commons.replicationmanager;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import java.util.List;

/**
 * Reads a transition's replication policies as views for the Replication Manager clients, and
 * refreshes the ones not submitted yet.
 */
public interface RMPolicyGeneratorProvider {

    List<HdfsRMPolicyView> getHdfsRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates);

    List<HiveRMPolicyView> getHiveRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates);

    List<HBaseRMPolicyView> getHBaseRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates);

    /**
     * The policies whose Replication Manager status is to be polled.
     */
    List<RMPolicyView> getRmPoliciesForStatusCheck(Long transitionId);

    /**
     * The policies whose snapshots are to be created, updated or deleted before a run.
     */
    List<RMPolicyView> getRmPoliciesForSnapshotCUD(Long transitionId);

    /**
     * The policies whose snapshots are to be rotated after a run.
     */
    List<RMPolicyView> getRmPoliciesForSnapshotRotate(Long transitionId);

    void refreshNewHdfsRMPolicies(Long transitionId);

    void refreshNewHiveRMPolicies(Long transitionId);

    void refreshNewHBaseRMPolicies(Long transitionId);
}

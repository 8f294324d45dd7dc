/*
 * Declares the contract for storing, creating, querying and updating replication policies and the
 * data tied to them: source and target classic clusters, cloud credentials and job command
 * results. Methods are keyed by migration id, cluster id or policy id, depending on the operation.
 * The options object that createPolicies takes is of the same type that createPolicyOptions
 * returns. Policy views feed back into storage through updateRmPolicy.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResult;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface RMPolicyProvider {
    String HIVE_REPLICATION_USER = "hive_replication_user";

    /**
     * The result is an Optional, so callers must handle the case where no policy comes back.
     */
    Optional<RMPolicy> updateRmPolicyState(Long clusterId, String policyId, RMPolicyState state);

    void updateRmPolicy(List<RMPolicyView> policies);

    List<ClassicCluster> saveSourceClassicClusters(Long migrationId, String serviceType, ClassicCluster classicCluster);

    List<ClassicCluster> saveTargetClassicClusters(Long migrationId, String serviceType, ClassicCluster classicCluster);

    /**
     * Page number and page size are boxed Integers, and the result is a Spring Data Page, which
     * carries paging metadata along with the policies.
     */
    Page<RMPolicy> getPolicies(Long migrationId, Integer page, Integer pageSize);

    void deleteRMPolicies(Long clusterId);

    /**
     * The transition argument is the first input, alongside the request and the options that shape
     * how policies are created.
     */
    List<RMPolicy> createPolicies(Transition accountForTransition,
                                  CreateRMPolicyRequest request,
                                  RMPolicyOptions rmPolicyOptions);

    RMPolicyOptions createPolicyOptions();

    <L extends BaseLocation> Map<L, Set<L>> collectRelativeRootLocations(Set<L> tableLocations,
                                                                         Map<Long, List<StructureMapping>> structureMapping);

    List<RMPolicy> getRmPolicies(Long clusterId);

    CloudCredential createCloudCredential(Long migrationId, String serviceType);

    void saveJobCommandResult(Long policyId, JobCommandResult commandResult);

    /**
     * Takes a list of states, so one call can gather the policies matching any of several states.
     */
    List<RMPolicy> getRmPoliciesByState(Long clusterId, List<RMPolicyState> expectedStates);
}

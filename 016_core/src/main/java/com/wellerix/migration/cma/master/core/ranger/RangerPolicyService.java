package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.core.labels.assignments.RangerPolicyLabelsRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Read and replace operations for one source cluster's Ranger policies and their label
 * assignments.
 */
@Service
@Validated
@RequiredArgsConstructor
public class RangerPolicyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RangerPolicyService.class);

    private final RangerPolicyRepository rangerPolicyRepository;
    private final RangerPolicyLabelsRepository rangerPolicyLabelsRepository;

    @Transactional(readOnly = true)
    public Page<RangerPolicy> getPoliciesPaged(ClusterPK sourceClusterId, Pageable pageable) {
        return rangerPolicyRepository.findAllBySourceClusterId(sourceClusterId, pageable);
    }

    @Transactional(readOnly = true)
    public Page<RangerPolicy> getPoliciesByService(ClusterPK sourceClusterId, String serviceName, Pageable pageable) {
        return rangerPolicyRepository.findAllBySourceClusterIdAndServiceName(sourceClusterId, serviceName, pageable);
    }

    /**
     * Paged Ranger policies for a service that have at least one label in the given set.
     */
    @Transactional(readOnly = true)
    public Page<RangerPolicy> getPoliciesByServiceAndLabels(ClusterPK sourceClusterId, String serviceName,
                                                             List<Integer> labelIds, Pageable pageable) {
        // Only label assignments at each label's latest version count. A policy with several
        // matching labels is returned once.
        return rangerPolicyRepository.findAllBySourceClusterIdAndServiceNameAndLabels(
                sourceClusterId, serviceName, labelIds, pageable);
    }

    /**
     * Discovered Ranger services with policy counts, restricted to services that have
     * policies with at least one label in the given set.
     */
    @Transactional(readOnly = true)
    public List<RangerServiceInfo> getDiscoveredServicesByLabels(ClusterPK sourceClusterId, List<Integer> labelIds) {
        // Counts use COUNT(DISTINCT p). A policy matching 2 of the labels still counts 1, not 2.
        return rangerPolicyRepository.findServiceInfoBySourceClusterIdAndLabels(sourceClusterId, labelIds);
    }

    @Transactional(readOnly = true)
    public List<RangerPolicy> getRangerPoliciesByIdList(List<Long> rangerPolicyIds) {
        // Null or empty input returns an immutable empty list and never reaches the repository's
        // IN query.
        if (rangerPolicyIds == null || rangerPolicyIds.isEmpty()) {
            return List.of();
        }
        return rangerPolicyRepository.findAllByIdIn(rangerPolicyIds);
    }

    /** Returns distinct service names with policy counts for a cluster */
    @Transactional(readOnly = true)
    public List<RangerServiceInfo> getDiscoveredServices(ClusterPK sourceClusterId) {
        return rangerPolicyRepository.findServiceInfoBySourceClusterId(sourceClusterId);
    }

    /** Delete existing Ranger policies and their label assignments for a cluster */
    @Transactional
    public void deleteAllPoliciesForCluster(ClusterPK sourceClusterId) {
        // Assignments are removed before policies so that no assignment row is left referring to a
        // deleted policy. Both deletes share one transaction, so a failure keeps both tables as
        // they were.
        rangerPolicyLabelsRepository.deleteAllByPolicySourceClusterId(sourceClusterId);
        rangerPolicyRepository.deleteAllBySourceClusterId(sourceClusterId);
        LOGGER.info("Cleared existing Ranger policy label assignments and policies for cluster: {}", sourceClusterId);
    }

    /**
     * Save policies and return their generated IDs.
     */
    @Transactional
    public List<Long> savePoliciesAndReturnIds(List<RangerPolicy> policies) {
        // The ids are read from the instances saveAll returns, in the same order as the input.
        List<RangerPolicy> savedPolicies = rangerPolicyRepository.saveAll(policies);
        return savedPolicies.stream()
                .map(RangerPolicy::getId)
                .toList();
    }

    /** Delete old Ranger policies and their label assignments for a cluster, keeping only newly saved policies */
    @Transactional
    public void deleteOldPoliciesForCluster(ClusterPK sourceClusterId, List<Long> newPolicyIds) {
        // Meant to run after savePoliciesAndReturnIds. Every policy of the cluster whose id is not
        // in the list is removed, labels first, then policies, in one transaction.
        rangerPolicyLabelsRepository.deleteAllByPolicySourceClusterIdAndPolicyIdNotIn(sourceClusterId, newPolicyIds);
        rangerPolicyRepository.deleteAllBySourceClusterIdAndIdNotIn(sourceClusterId, newPolicyIds);
        LOGGER.info("Cleared old Ranger policies for cluster: {}, kept {} new policies", sourceClusterId, newPolicyIds.size());
    }
}

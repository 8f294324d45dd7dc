/*
 * Stores, reads and clears Ranger identity names for a source cluster through
 * RangerIdentityRepository. Each method runs in its own transaction.
 */
package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerIdentity;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerIdentityType;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class RangerIdentityService {

    private final RangerIdentityRepository identityRepository;

    /**
     * Builds one entity per name and saves them all in one transaction. Existing rows are left
     * untouched, so repeated calls add rows again. An empty list saves nothing and logs 0, and a
     * null list throws.
     */
    @Transactional
    public void saveIdentities(ClusterPK sourceClusterId,
            RangerIdentityType identityType, List<String> names) {

        List<RangerIdentity> entities = names.stream()
                .map(name -> RangerIdentity.builder()
                        .sourceClusterId(sourceClusterId)
                        .identityType(identityType)
                        .name(name)
                        .build())
                .toList();

        identityRepository.saveAll(entities);
        log.info("Saved {} Ranger {} identities for cluster: {}",
                entities.size(), identityType, sourceClusterId);
    }

    /**
     * This is a read-only transaction, and the names come back in the repository's name order.
     */
    @Transactional(readOnly = true)
    public List<String> getIdentityNames(ClusterPK sourceClusterId,
            RangerIdentityType identityType) {

        return identityRepository
                .findNamesBySourceClusterIdAndIdentityType(
                        sourceClusterId, identityType);
    }

    /**
     * Clears identities of every type for the cluster, not just one type.
     */
    @Transactional
    public void deleteAllForCluster(ClusterPK sourceClusterId) {

        identityRepository.deleteAllBySourceClusterId(sourceClusterId);
        log.info("Cleared Ranger identities for cluster: {}",
                sourceClusterId);
    }
}

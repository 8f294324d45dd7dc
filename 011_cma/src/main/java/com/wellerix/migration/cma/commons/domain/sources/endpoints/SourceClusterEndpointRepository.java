/*
 * Spring Data repository of endpoint rows, with queries derived from the method names on the
 * source server and cluster ids.
 */
package com.wellerix.migration.cma.commons.domain.sources.endpoints;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SourceClusterEndpointRepository extends JpaRepository<SourceClusterEndpoint, SourceClusterEndpointPK> {

    List<SourceClusterEndpoint> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);

    /**
     * Derived delete: Spring Data loads the matching rows and removes them one by one, here inside
     * the service's transaction.
     */
    void deleteAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);
}

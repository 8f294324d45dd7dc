/*
 * Generic Spring Data JPA repository base for target cluster data rows keyed by
 * TargetClusterDataPK. It adds derived queries that delete or list the rows of one target server
 * and cluster.
 */
package com.wellerix.migration.cma.commons.targets.data;

import com.wellerix.migration.cma.commons.domain.targets.data.TargetClusterData;
import com.wellerix.migration.cma.commons.domain.targets.data.TargetClusterDataPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Spring Data creates no repository instance for this generic base, only for concrete
 * subinterfaces.
 */
@NoRepositoryBean
public interface TargetClusterDataRepository<T extends TargetClusterData> extends JpaRepository<T, TargetClusterDataPK> {
    void deleteByTargetServerIdAndClusterId(Long targetServerId, String clusterId);

    List<T> findByTargetServerIdAndClusterId(Long targetServerId, String clusterId);
}

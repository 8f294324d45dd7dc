/*
 * Spring Data JPA repository for HiveStatement rows keyed by HiveStatementPK, whose query methods
 * are derived from their names to filter by server id, cluster id and optionally an exact path.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveStatementRepository extends JpaRepository<HiveStatement, HiveStatementPK> {
    /**
     * The overloads differ only by the Pageable argument; the List forms load every matching row
     * at once, which the CSV exports rely on.
     */
    Page<HiveStatement> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId, Pageable pageable);
    Page<HiveStatement> findAllBySourceServerIdAndSourceClusterIdAndPath(Long sourceServerId, String sourceClusterId, String path, Pageable pageable);

    List<HiveStatement> findAllBySourceServerIdAndSourceClusterIdAndPath(Long sourceServerId, String sourceClusterId, String path);
    List<HiveStatement> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);
}

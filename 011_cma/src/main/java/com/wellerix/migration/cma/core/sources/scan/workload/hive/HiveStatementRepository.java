/*
 * Spring Data JPA repository for Hive statements, keyed by HiveStatementPK. Each method is a query
 * derived from its name that filters by server ID and cluster ID, and optionally by file path.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveStatement;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveStatementPK;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveStatementRepository extends JpaRepository<HiveStatement, HiveStatementPK> {
    /**
     * The paged variants return one Pageable slice along with a total count; the List overloads
     * with the same filters return every matching row at once.
     */
    public Page<HiveStatement> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId,
                                                                         Pageable pageable);

    public Page<HiveStatement> findAllBySourceServerIdAndSourceClusterIdAndPath(Long sourceServerId, String sourceClusterId,
                                                                                String path, Pageable pageable);

    public List<HiveStatement> findAllBySourceServerIdAndSourceClusterIdAndPath(Long sourceServerId, String sourceClusterId,
                                                                                String path);

    public List<HiveStatement> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);
}

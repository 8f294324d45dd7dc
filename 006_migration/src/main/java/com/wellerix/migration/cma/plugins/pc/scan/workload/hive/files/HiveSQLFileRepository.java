/*
 * Spring Data derives each query from its method name, filtering files by source server id,
 * cluster id and path.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSQLFileRepository extends JpaRepository<HiveSQLFile, HiveSQLFilePK> {
  List<HiveSQLFile> findAllBySourceServerIdAndSourceClusterIdAndPathIsIn(Long sourceServerId, String sourceClusterId, List<String> paths);

  Page<HiveSQLFile> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId, Pageable page);

  /**
   * Returns one file, or null when no row matches; the three columns form the primary key, so at
   * most one row can match.
   */
  HiveSQLFile findAllBySourceServerIdAndSourceClusterIdAndPathIs(Long sourceServerId, String sourceClusterId, String path);
}

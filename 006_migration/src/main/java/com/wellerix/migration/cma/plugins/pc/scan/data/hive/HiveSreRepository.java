/*
 * Generic base repository for the SRE result entities, keyed by HiveSrePK. Each subinterface binds
 * T to one HiveSre subtype and gets the shared lookup.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSre;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSrePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreRepository<T extends HiveSre> extends JpaRepository<T, HiveSrePK> {

  /**
   * Returns every row for one table of one source cluster and server, or an empty list when none
   * match.
   */
  List<T> findBySourceClusterIdAndSourceServerIdAndTblName(String sourceClusterId, Long serverId,
      String tblName);

}

/*
 * Generic repository base for HiveSre entity types, all keyed by HiveSrePK.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSre;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSrePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreRepository<T extends HiveSre> extends JpaRepository<T, HiveSrePK> {

    /**
     * Derived query: tableName binds to the entity's tblName property, and all three values must
     * match; no match gives an empty list.
     */
    List<T> findByClusterIdAndServerIdAndTblName(
            String clusterId,
            Long serverId,
            String tableName);
}

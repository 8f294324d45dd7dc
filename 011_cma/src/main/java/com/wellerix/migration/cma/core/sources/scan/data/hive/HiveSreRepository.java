/*
 * Generic repository base for the per-report SRE entities keyed by HiveSrePK; the report
 * repositories inherit its finder.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSre;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveSrePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreRepository<T extends HiveSre> extends JpaRepository<T, HiveSrePK> {

    /**
     * Derived query with exact matches on every field; it returns an empty list when nothing
     * matches.
     */
    List<T> findBySourceClusterIdAndSourceServerIdAndTblName(String sourceClusterId, Long sourceServerId,
                                                             String tblName);
}

/*
 * Spring Data JPA repository for partitions keyed by HiveTablePartitionPK, with derived queries
 * that read or delete all partitions of one Hive table id.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartitionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository for Hive table partitions.
 */
public interface HiveTablePartitionRepository extends JpaRepository<HiveTablePartition, HiveTablePartitionPK> {

    List<HiveTablePartition> findAllByHiveTableId(Long hiveTableId);

    /**
     * A derived delete needs an active transaction, which the service methods supply.
     */
    void deleteAllByHiveTableId(Long hiveTableId);
}

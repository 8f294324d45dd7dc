/*
 * Reads, replaces and clears the stored partitions of one Hive table. savePartitions replaces the
 * whole set: it deletes the old rows, sets the table id on each incoming partition, and saves
 * them. An empty input only clears the table's partitions.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class HiveTablePartitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveTablePartitionService.class);

    private final HiveTablePartitionRepository hiveTablePartitionRepository;

    public HiveTablePartitionService(HiveTablePartitionRepository hiveTablePartitionRepository) {
        this.hiveTablePartitionRepository = hiveTablePartitionRepository;
    }

    @Transactional(readOnly = true)
    public List<HiveTablePartition> getPartitions(Long hiveTableId) {
        return hiveTablePartitionRepository.findAllByHiveTableId(hiveTableId);
    }

    @Transactional
    public List<HiveTablePartition> savePartitions(Long hiveTableId, List<HiveTablePartition> partitions) {
        // A null or empty list means the table has no partitions. Existing rows are deleted, and
        // an immutable empty list is returned.
        if (CollectionUtils.isEmpty(partitions)) {
            LOGGER.trace("No partitions to save for Hive table ID: {}", hiveTableId);
            deletePartitions(hiveTableId);
            return List.of();
        }

        LOGGER.info("Saving {} partitions for Hive table ID: {}", partitions.size(), hiveTableId);

        // Delete existing partitions first
        hiveTablePartitionRepository.deleteAllByHiveTableId(hiveTableId);
        // Hibernate runs pending inserts before deletes at flush, so without this flush, new rows
        // with the same keys could collide with rows that have not been deleted yet.
        hiveTablePartitionRepository.flush(); // Ensure delete is flushed before insert

        // Set the hiveTableId for all partitions
        partitions.forEach(partition -> partition.setHiveTableId(hiveTableId));

        // Save new partitions and flush
        List<HiveTablePartition> saved = hiveTablePartitionRepository.saveAll(partitions);
        // Flushing here makes constraint failures show up inside this method instead of at commit.
        hiveTablePartitionRepository.flush();

        LOGGER.info("Saved {} partitions for Hive table ID: {}", saved.size(), hiveTableId);
        return saved;
    }

    @Transactional
    public void deletePartitions(Long hiveTableId) {
        LOGGER.trace("Deleting partitions for Hive table ID: {}", hiveTableId);
        hiveTablePartitionRepository.deleteAllByHiveTableId(hiveTableId);
    }
}

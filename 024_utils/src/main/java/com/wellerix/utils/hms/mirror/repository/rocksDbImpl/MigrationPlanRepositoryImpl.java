/*
 * Stores migration plans as JSON in a RocksDB column family, keyed by the plan's own key, with the
 * base repository doing the reads and writes. save stamps the creation and modification times
 * before writing. The finders load every stored plan through findAll and then filter or sort in
 * memory, so each query costs a full read of the family. The bean is created only when the rocksdb
 * enabled property equals "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.MigrationPlanDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.MigrationPlanRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * RocksDB-based implementation of MigrationPlanRepository.
 * 
 * Storage structure:
 * - Key: "{key}" → Value: MigrationPlanDto JSON
 * 
 * Uses the migration plan column family.
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
@Slf4j
public class MigrationPlanRepositoryImpl extends AbstractRocksDBRepository<MigrationPlanDto, String> 
    implements MigrationPlanRepository {

    public MigrationPlanRepositoryImpl(RocksDB rocksDB,
                                       @Qualifier("migrationPlanColumnFamily") ColumnFamilyHandle columnFamily,
                                       @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        // The anonymous TypeReference subclass keeps MigrationPlanDto as a runtime type, so the
        // base class can turn stored JSON back into plans.
        super(rocksDB, columnFamily, objectMapper, new TypeReference<MigrationPlanDto>() {});
    }

    @Override
    public boolean delete(MigrationPlanDto plan) throws RepositoryException {
        // Deletion goes by key alone; no other field of the passed plan is looked at.
        return deleteById(plan.getKey());
    }

    @Override
    public MigrationPlanDto save(MigrationPlanDto plan) throws RepositoryException {
        // Set timestamps for RocksDB implementation
        LocalDateTime currentTime = LocalDateTime.now();
        // The creation time is set only when it is missing, so an update keeps the original time
        // as long as the caller saves the object it loaded.
        if (plan.getCreatedDate() == null) {
            plan.setCreatedDate(currentTime);
        }
        // The modified time changes on every save, so after a first save both times hold the same
        // value.
        plan.setModifiedDate(currentTime);
        
        // The stored key is the plan's own key, so saving a plan with an existing key replaces
        // that entry.
        return super.save(plan.getKey(), plan);
    }

    @Override
    public List<MigrationPlanDto> findAllSortedByName() throws RepositoryException {
        Map<String, MigrationPlanDto> allPlans = findAll();
        // Names are compared case-insensitively and null names go last, so "beta", "Alpha" and
        // null come out as "Alpha", "beta", null.
        return allPlans.values().stream()
            .sorted(Comparator.comparing(MigrationPlanDto::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)))
            .collect(Collectors.toList());
    }

    @Override
    public Optional<MigrationPlanDto> findByLeftConnectionKey(String connectionKey) throws RepositoryException {
        // equals is called on connectionKey, so it must not be null. When several plans share a
        // left connection key, the first one met in findAll's map order is returned.
        return findAll().values().stream()
            .filter(plan -> connectionKey.equals(plan.getLeftConnectionKey()))
            .findFirst();
    }

    @Override
    public Optional<MigrationPlanDto> findByDatasetKey(String datasetKey) throws RepositoryException {
        // contains is called directly on each plan's dataset key collection, so every stored plan
        // needs a non-null one here. Only the first matching plan is returned.
        return findAll().values().stream()
            .filter(plan -> plan.getDatasetKeys().contains(datasetKey))
            .findFirst();
    }
}

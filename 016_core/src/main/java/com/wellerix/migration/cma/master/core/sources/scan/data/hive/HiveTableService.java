package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;
import com.wellerix.migration.cma.master.commons.domain.scan.data.TableStatus;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.metadata.hive.PlanHiveTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Hive tables data handling
 */
@Validated
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class HiveTableService implements HiveTableProvider {
  private final static Logger LOGGER = LoggerFactory.getLogger(HiveTableService.class);

  private final HiveTableRepository hiveTableRepository;
  private final HiveDatabaseService hiveDatabaseService;
  private final HiveTablePartitionService hiveTablePartitionService;
  private final Context context;

  public HiveTableService(HiveTableRepository hiveTableRepository, HiveDatabaseService hiveDatabaseService,
      HiveTablePartitionService hiveTablePartitionService, Context context) {
    this.hiveTableRepository = hiveTableRepository;
    this.hiveDatabaseService = hiveDatabaseService;
    this.hiveTablePartitionService = hiveTablePartitionService;
    this.context = context;
  }

  /**
   * Unpaged lookup over the transition's source cluster, keyed by source cluster and server ids.
   * It throws ApiException unless the transition in the context has this id.
   */
  @Transactional
  public List<HiveTable> getHiveTables(Long transitionId) {
    Transition transition = getTransitionFromContext(transitionId);
    return hiveTableRepository.findAllByClusterId(
        ClusterPK.builder().clusterId(transition.getSourceClusterId()).serverId(transition.getSourceServerId()).build()
    );
  }

  /**
   * Get Hive tables for a transition (source cluster) optionally filtered by keyword and labels, with pagination.
   */
  @Transactional
  public Page<HiveTable> getHiveTables(Long transitionId, int pageNumber, int pageSize, String keyword, List<Integer> labels) {
    // The cluster comes from the context transition's source, so the id must match the current
    // transition or ApiException is thrown.
    Transition transition = getTransitionFromContext(transitionId);
    return getHiveTablesInternal(transition.getSource().getManagedClusterId(), pageNumber, pageSize, keyword, labels, transitionId);
  }

  /**
   * Get Hive tables for a cluster optionally filtered by keyword and labels, with pagination.
   */
  @Transactional
  public Page<HiveTable> getHiveTables(ManagedClusterPK managedClusterId, int pageNumber, int pageSize, String keyword, List<Integer> labels, Long transitionId) {
    return getHiveTablesInternal(managedClusterId, pageNumber, pageSize, keyword, labels, transitionId);
  }

  /**
   * With a transitionId, the search is by transition and managedClusterId is ignored. Otherwise
   * the query is picked from which filters are set.
   */
  private Page<HiveTable> getHiveTablesInternal(ManagedClusterPK managedClusterId, int pageNumber, int pageSize, String keyword, List<Integer> labels, Long transitionId) {
    if (transitionId != null) {
      // An empty label list is passed as null so the query applies no label filter.
      return hiveTableRepository.search(transitionId, keyword, CollectionUtils.isNotEmpty(labels) ? labels : null, PageRequest.of(pageNumber, pageSize));
    }
    // A blank keyword (null, empty or whitespace) counts as no keyword.
    if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
      // Return all the tables, no keyword filter, no label filter
      return hiveTableRepository.findAllByClusterId(
          ClusterUtils.getClusterId(managedClusterId),
          PageRequest.of(pageNumber, pageSize)
      );
    }
    // Here the keyword is non-blank. When labels are present, the last branch runs with a possibly
    // blank keyword.
    if (CollectionUtils.isEmpty(labels)) {
      // Return tables, filtered by keyword only, no labels filter
      return hiveTableRepository.searchOnlyKeyword(
          ClusterUtils.getClusterId(managedClusterId),
          keyword,
          PageRequest.of(pageNumber, pageSize)
      );
    }
    // Return tables filtered by keyword and labels
    return hiveTableRepository.search(
        ClusterUtils.getClusterId(managedClusterId),
        keyword,
        CollectionUtils.isEmpty(labels) ? null : labels,
        PageRequest.of(pageNumber, pageSize)
    );
  }


  /**
   * Get Hive databases for a managed cluster.
   * If labels are provided, only returns databases that have tables with those labels.
   * Otherwise, returns all databases from the managed cluster.
   */
  @Transactional(readOnly = true)
  public Page<HiveDatabase> getHiveDatabases(ManagedClusterPK managedClusterId, List<Integer> labels, int pageNumber, int pageSize) {
    // A null or empty label list means no label filter.
    if (CollectionUtils.isEmpty(labels)) {
      // No label filter, return all hive databases
      return hiveDatabaseService.getByManagedClusterId(managedClusterId, PageRequest.of(pageNumber, pageSize));
    }
    // Filter databases by labels - get database names that have tables with labels
    Page<String> databaseNames = hiveTableRepository.getDatabaseNamesWithLabelFilter(
        ClusterUtils.getClusterId(managedClusterId),
        labels,
        PageRequest.of(pageNumber, pageSize)
    );

    // Get HiveDatabase objects from names
    List<HiveDatabase> databases = hiveDatabaseService.getHiveDatabasesByNames(managedClusterId, databaseNames.getContent());
    // Paging metadata and the total come from the database-name query, so the page counts
    // databases that have labelled tables.
    return new PageImpl<>(databases, databaseNames.getPageable(), databaseNames.getTotalElements());
  }

  /**
   * Find a Hive table by ID.
   */
  @Transactional(readOnly = true)
  public Optional<HiveTable> findById(Long hiveTableId) {
    return hiveTableRepository.findById(hiveTableId);
  }

  /**
   * Find all Hive tables by cluster ID and database ID.
   */
  @Transactional(readOnly = true)
  public List<HiveTable> findAllByClusterIdAndDatabaseId(ClusterPK clusterId, Long hiveDatabaseId) {
    return hiveTableRepository.findAllByClusterIdAndHiveDatabaseId(clusterId, hiveDatabaseId);
  }

  /**
   * Save a Hive table.
   */
  @Transactional
  public HiveTable saveHiveTable(HiveTable hiveTable) {
    // The flush writes the row at once, so a new table has its generated id and constraint errors
    // surface here rather than at commit.
    return hiveTableRepository.saveAndFlush(hiveTable);
  }

  /**
   * Get a list of all the hive tables with the given ids
   */
  @Transactional(readOnly = true)
  public List<HiveTable> getHiveTablesByIdList(List<Long> hiveTableIds) {
    return hiveTableRepository.findAllByIdIsIn(hiveTableIds);
  }

  @Transactional
  public void deleteHiveTablesByIds(Collection<Long> hiveTableIds) {
    // Spring Data runs this as one bulk delete query, so JPA cascades and entity callbacks do not
    // run, unlike deleteAll in saveHiveTables.
    hiveTableRepository.deleteAllByIdInBatch(hiveTableIds);
  }

  /**
   * Get Hive tables for a plan with migration status.
   *
   * @param plan the plan
   * @param pageNumber page number
   * @param pageSize page size
   * @return paginated tables with migration status information
   */
  @Transactional(readOnly = true)
  public Page<PlanHiveTable> getPlanHiveTables(Plan plan, int pageNumber, int pageSize) {
    // Always reads the plan's latest version, scoped to the plan's source managed cluster.
    ClusterPK clusterId = ClusterUtils.getClusterId(plan.getSourceManagedClusterId());
    return hiveTableRepository.findPlanHiveTables(
        plan.getId(),
        plan.getLatestVersionNo(),
        clusterId,
        PageRequest.of(pageNumber, pageSize)
    );
  }

  /**
   * Get Hive tables for a plan with migration status.
   *
   * @param planId the plan ID
   * @param planVersionNo the version number of the plan
   * @param clusterId the source cluster ID
   * @return tables with migration status information
   */
  @Transactional(readOnly = true)
  public List<PlanHiveTable> getPlanHiveTables(Long planId, Integer planVersionNo, ClusterPK clusterId) {
    return hiveTableRepository.findPlanHiveTables(planId, planVersionNo, clusterId);
  }

  /**
   * Get Hive tables by cluster ID, database name, and table name.
   *
   * @param managedClusterId the managed cluster ID
   * @param databaseName     the database name
   * @param tableName        the table name
   * @return list of matching Hive tables
   */
  @Transactional(readOnly = true)
  public List<HiveTable> getHiveTablesByDatabaseAndTable(ManagedClusterPK managedClusterId, String databaseName, String tableName) {
    return hiveTableRepository.findAllByClusterIdAndDatabaseNameAndTblName(
        ClusterPK.builder()
            .clusterId(managedClusterId.getClusterId())
            .serverId(managedClusterId.getServerId())
            .build(),
        databaseName,
        tableName
    );
  }

  /**
   * Get Hive tables for a specific database with pagination and optional label filter.
   */
  @Transactional(readOnly = true)
  public Page<HiveTable> getHiveTablesByDatabase(ManagedClusterPK managedClusterId, int pageNumber, int pageSize, String databaseName, List<Integer> labels) {
    if (CollectionUtils.isEmpty(labels)) {
      // No label filter, return all tables from the database
      return hiveTableRepository.findAllByClusterIdAndDatabaseName(ClusterUtils.getClusterId(managedClusterId), databaseName, PageRequest.of(pageNumber, pageSize));
    }
    // Filter tables by labels
    return hiveTableRepository.getTablesWithLabelFilter(
        ClusterUtils.getClusterId(managedClusterId),
        databaseName,
        labels,
        PageRequest.of(pageNumber, pageSize)
    );
  }

  /**
   * Get transition from context and validate it.
   * 
   * @param transitionId the transition ID
   * @return the transition
   * @throws ApiException if transition not found
   */
  private Transition getTransitionFromContext(Long transitionId) {
    // The transition is read from the request context, not loaded by id.
    Transition transition = context.getTransitionContext().getTransition();
    // A null transitionId never matches, so it also ends in the exception.
    if (transition != null && transition.getId().equals(transitionId)) {
      return transition;
    }

    LOGGER.error("Error during the Hive table loading: could not find the transition");
    throw new ApiException("Error during the Hive table loading: could not find the transition");
  }

  /**
   * Process and save Hive tables from a scan result.
   * This method handles the complete workflow:
   * 1. Validates input
   * 2. Groups tables by cluster and database
   * 3. Merges with existing tables
   * 4. Saves or updates tables
   * 5. Saves partitions
   * 6. Optionally deletes orphaned tables
   * 
   * @param hiveDatabaseScanResult the scan result containing hive tables to save
   */
  @Override
  @Transactional
  public void saveHiveTables(HiveDatabaseScanResult hiveDatabaseScanResult) {
    // A null or empty scan is a no-op. deleteOthers is then never applied, so an empty scan never
    // deletes stored tables.
    if (hiveDatabaseScanResult == null || CollectionUtils.isEmpty(hiveDatabaseScanResult.scannedHiveTables())) {
      LOGGER.trace("No Hive tables to save.");
      return;
    }

    List<HiveTable> hiveTables = hiveDatabaseScanResult.scannedHiveTables();
    LOGGER.info("Saving {} Hive tables.", hiveTables.size());

    // Collectors.groupingBy rejects null keys, so every scanned table needs a non-null cluster id
    // and database id.
    hiveTables.stream()
        .collect(Collectors.groupingBy(HiveTable::getClusterId))
        .forEach((clusterId, hiveTablesForClusterId) -> {
          hiveTablesForClusterId.stream()
              .collect(Collectors.groupingBy(HiveTable::getHiveDatabaseId))
              .forEach((hiveDatabaseId, tablesForCluster) -> {
            LOGGER.trace("Saving {} Hive tables for cluster: {}", tablesForCluster.size(), clusterId);
            // Collectors.toMap throws IllegalStateException on duplicate keys. Stored tables must
            // have unique names within one cluster and database.
            Map<String, HiveTable> currentHiveTables = hiveTableRepository
                .findAllByClusterIdAndHiveDatabaseId(clusterId, hiveDatabaseId).stream()
                .collect(Collectors.toMap(HiveTable::getTblName, Function.identity()));

            // Partitions are copied before the lists are cleared below. A table name repeated in
            // one scan batch makes toMap throw. Tables without partitions get no entry.
            Map<String, List<HiveTablePartition>> partitionsByTableName = tablesForCluster
                .stream().filter(ht -> CollectionUtils.isNotEmpty(ht.getPartitions()))
                .collect(Collectors.toMap(HiveTable::getTblName, ht -> List.copyOf(ht.getPartitions())));

            // A scanned table whose name is already stored reuses that row and its id. Other
            // scanned tables are inserted as new rows.
            List<HiveTable> savedHiveTables = hiveTableRepository.saveAll(
                tablesForCluster.stream()
                    .map(hiveTable -> {
                      HiveTable existingTable = currentHiveTables.get(hiveTable.getTblName());
                      if (existingTable != null) {
                        // Update existing table
                        existingTable.setTblName(hiveTable.getTblName());
                        // Fields not copied here, such as the id and table status, keep their
                        // stored values.
                        existingTable.setTblType(hiveTable.getTblType());
                        existingTable.setTblFormat(hiveTable.getTblFormat());
                        existingTable.setTblSize(hiveTable.getTblSize());
                        existingTable.setLocationUri(hiveTable.getLocationUri());
                        existingTable.setPkeyName(hiveTable.getPkeyName());
                        existingTable.setIsPartitioned(hiveTable.getIsPartitioned());
                        existingTable.setPartitionCount(hiveTable.getPartitionCount());
                        existingTable.setOwner(hiveTable.getOwner());
                        existingTable.setOwnerType(hiveTable.getOwnerType());
                        existingTable.setSerdeLibrary(hiveTable.getSerdeLibrary());
                        existingTable.setTransactional(hiveTable.getTransactional());
                        existingTable.setHiveDatabaseId(hiveTable.getHiveDatabaseId());
                        existingTable.setCreateStatement(hiveTable.getCreateStatement());
                        // Partitions are cleared so the saved entities carry none. They are
                        // written below, once each table has an id.
                        existingTable.getPartitions().clear();

                        return existingTable;
                      } else {
                        // Also clears the caller's scanned table object; its partitions survive
                        // only in partitionsByTableName.
                        hiveTable.getPartitions().clear();
                        return hiveTable;
                      }
                    }).toList()
            );
            LOGGER.trace("Saved {} Hive tables for cluster: {}", savedHiveTables.size(), clusterId);
            savedHiveTables.forEach(savedTable -> {
              // Matched by table name. For tables scanned without partitions this is null.
              List<HiveTablePartition> partitions = partitionsByTableName.get(savedTable.getTblName());
              hiveTablePartitionService.savePartitions(savedTable.getId(), partitions);
            });

            // Deletion is scoped to the current cluster and database group. Databases absent from
            // the scan are untouched.
            if (hiveDatabaseScanResult.deleteOthers()) {
              LOGGER.trace("Deleting Hive tables that are not in the provided list");
              // Reused rows keep their ids, so only stored tables whose names were not in this
              // scan are deleted.
              Set<Long> tablesForClusterIds = savedHiveTables.stream()
                  .map(HiveTable::getId)
                  .collect(Collectors.toSet());
              List<HiveTable> tablesToDelete = currentHiveTables.values().stream()
                  .filter(existingTable -> !tablesForClusterIds.contains(existingTable.getId()))
                  .toList();

              // Unlike the bulk delete in deleteHiveTablesByIds, this goes through the entity
              // manager, so JPA cascades apply.
              hiveTableRepository.deleteAll(tablesToDelete);
              LOGGER.trace("Deleted {} Hive tables for cluster: {}", tablesToDelete.size(), clusterId);
            }

            // Pushes this group's writes to the database before the next group is read and
            // written.
            hiveTableRepository.flush();
          });
        });

    // Reports the number of scanned tables, not inserts or updates.
    LOGGER.info("Saved {} Hive tables.", hiveTables.size());
  }

  /**
   * Get all Hive table names for a given cluster and database
   *
   * @param managedClusterId the managed cluster ID
   * @param dbName the database name
   * @return list of table names
   */
  @Override
  @Transactional
  public List<String> getHiveTableNames(ManagedClusterPK managedClusterId, String dbName) {
    ClusterPK sourceCluster = ClusterUtils.getClusterId(managedClusterId);
    return hiveTableRepository
        .findAllByClusterIdAndDatabaseName(sourceCluster, dbName)
        .stream()
        .map(HiveTable::getTblName)
        .toList();
  }

  /**
   * Delete Hive tables based on the provided list of table names within a database
   *
   * @param managedClusterId the managed cluster ID
   * @param dbName the database name
   * @param hiveTableNames the set of table names to delete
   */
  @Override
  @Transactional
  public void deleteHiveTables(ManagedClusterPK managedClusterId, String dbName, Set<String> hiveTableNames) {

    // A null or empty name set is a no-op, and the database is not queried.
    if (CollectionUtils.isEmpty(hiveTableNames)) {
      LOGGER.trace("No Hive tables to delete for database: {}", dbName);
      return;
    }

    LOGGER.info("Deleting Hive tables for database: {} - Tables: {}", dbName, hiveTableNames);

    ClusterPK sourceCluster = ClusterUtils.getClusterId(managedClusterId);
    // All tables of the database are loaded and filtered in memory. Names with no stored table are
    // ignored.
    List<HiveTable> tablesToDelete = hiveTableRepository
        .findAllByClusterIdAndDatabaseName(sourceCluster, dbName)
        .stream()
        .filter(hiveTable -> hiveTableNames.contains(hiveTable.getTblName()))
        .toList();

    if (tablesToDelete.isEmpty()) {
      LOGGER.trace("No Hive tables found to delete for database: {}", dbName);
      return;
    }

    hiveTableRepository.deleteAll(tablesToDelete);
    LOGGER.info("Deleted {} Hive tables for database: {}", tablesToDelete.size(), dbName);
  }

  /**
   * Find Hive tables by cluster ID and location paths.
   * Used to query tables by location URI.
   *
   * @param clusterId the cluster ID
   * @param locationPaths collection of location paths
   * @return list of Hive tables matching the location paths
   */
  @Transactional(readOnly = true)
  public List<HiveTable> findByClusterIdAndLocationPaths(ClusterPK clusterId, Collection<String> locationPaths) {
    // A null or empty path collection returns a new mutable empty list without querying.
    if (CollectionUtils.isEmpty(locationPaths)) {
      return new ArrayList<>();
    }
    return hiveTableRepository.findByClusterIdAndLocationPathIn(clusterId, locationPaths);
  }

  /**
   * Find or create a target Hive table in the target database.
   * If the table already exists, return it. Otherwise, create a new NEW status table.
   *
   * @param targetDatabase the target Hive database
   * @param targetTableName the target table name
   * @param sourceTable the source table (used to copy table type and format)
   * @param targetLocationUri the target location URI
   * @return the existing or newly created target Hive table
   */
  @Transactional
  public HiveTable findOrCreateTable(
      HiveDatabase targetDatabase,
      String targetTableName,
      HiveTable sourceTable,
      String targetLocationUri) {

    // All tables of the target database are loaded, then matched by exact, case-sensitive name.
    List<HiveTable> existingTables = findAllByClusterIdAndDatabaseId(
        targetDatabase.getClusterId(),
        targetDatabase.getId()
    );

    Optional<HiveTable> existing = existingTables.stream()
        .filter(t -> targetTableName.equals(t.getTblName()))
        .findFirst();

    if (existing.isPresent()) {
      HiveTable existingTable = existing.get();
      // Update locationUri if not set and new value is provided
      if (targetLocationUri != null && existingTable.getLocationUri() == null) {
        existingTable.setLocationUri(targetLocationUri);
        return saveHiveTable(existingTable);
      }
      // Warn if trying to set different locationUri when table already has one
      if (targetLocationUri != null && existingTable.getLocationUri() != null &&
          !targetLocationUri.equals(existingTable.getLocationUri())) {
        LOGGER.warn("Target table '{}' in database {} already has locationUri '{}', ignoring new value '{}'",
            targetTableName, targetDatabase.getId(), existingTable.getLocationUri(), targetLocationUri);
      }
      // An existing table's type and format are not refreshed from sourceTable.
      return existingTable;
    }

    // Create new table in database record
    HiveTable newTable = HiveTable.builder()
        .clusterId(targetDatabase.getClusterId())
        .tblName(targetTableName)
        .hiveDatabaseId(targetDatabase.getId())
        .tableStatus(TableStatus.NEW)
        .tblType(sourceTable.getTblType())
        .tblFormat(sourceTable.getTblFormat())
        .locationUri(targetLocationUri)
        .build();

    // Only the type and format come from sourceTable. The flush gives the new row its id before it
    // is returned.
    return saveHiveTable(newTable);
  }
}

/*
 * Sends scanned Hive databases and tables to the master over client-streaming gRPC calls, batching
 * each list into requests of partitionSize items. For each save, a response observer is created,
 * the stream is opened with it, the batches are pushed with onNext, the stream is closed with
 * onCompleted, and awaitCompletion is called before results are read. Databases must be saved
 * before their tables, because the master returns database ids by name and those ids are set on
 * the tables before they are mapped. The saveDatabaseScanResult overloads enforce that order,
 * grouping by cluster and matching tables to databases by name and cluster.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.HiveTableServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesRequest;

import io.grpc.stub.StreamObserver;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.collections4.ListUtils;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class HiveTableMasterClient {

    private final HiveTableServiceGrpc.HiveTableServiceStub hiveTableServiceStub;
    @Getter
    private final int partitionSize;

    public HiveTableMasterClient(@GrpcClient("cma-master") HiveTableServiceGrpc.HiveTableServiceStub hiveTableServiceStub,
                                 HiveScannerProperties hiveScannerProperties) {
        this.hiveTableServiceStub = hiveTableServiceStub;
        // Defaults to 100 when unset. ListUtils.partition rejects a size of zero or less, so a
        // configured value must be positive.
        this.partitionSize = Optional.ofNullable(hiveScannerProperties.partitionSize()).orElse(100);
    }

    /**
     * Returns a map of database name to id as collected by the response observer, and a null or
     * empty list returns an empty map without opening a stream.
     */
    public Map<String, Long> saveHiveDatabases(ClusterPK clusterId, List<HiveDatabase> databases) {
        if (databases == null || databases.isEmpty()) {
            LOGGER.trace("No Hive databases to save for cluster: {}", clusterId);
            return Collections.emptyMap();
        }

        SaveHiveDatabasesResponseObserver responseObserver = SaveHiveDatabasesResponseObserverFactory.create();
        StreamObserver<SaveHiveDatabasesRequest> requestStreamObserver = hiveTableServiceStub.saveHiveDatabases(responseObserver);

        // For example, 250 databases with a partitionSize of 100 go out as three requests of 100,
        // 100 and 50, each one carrying the cluster id.
        ListUtils.partition(databases, partitionSize).forEach(
                databasePartition -> {
                    SaveHiveDatabasesRequest request = SaveHiveDatabasesRequest.newBuilder()
                            .setManagedClusterId(ManagedClusterMapper.toManagedClusterId(clusterId))
                            .addAllHiveDatabases(databasePartition.stream()
                                    .map(HiveDatabaseMapper::toHiveDatabase)
                                    .toList())
                            .build();
                    requestStreamObserver.onNext(request);
                }
        );
        // onCompleted comes only after every batch has been pushed, and the observer is awaited
        // before its id map is read below.
        requestStreamObserver.onCompleted();
        responseObserver.awaitCompletion();

        // The logged count is the number of ids returned, which can be smaller than the number
        // sent when names repeat.
        Map<String, Long> databaseIdMap = responseObserver.getDatabaseIdMap();
        LOGGER.trace("Saved {} Hive databases for cluster: {}", databaseIdMap.size(), clusterId);
        return databaseIdMap;
    }

    /**
     * Tables must already carry their database id, because HiveTableMapper sends hiveDatabaseId as
     * dbId, or 0 when it is null.
     */
    public void saveHiveTables(ClusterPK clusterId, List<HiveTable> hiveTables) {
        if (hiveTables == null || hiveTables.isEmpty()) {
            LOGGER.trace("No Hive tables to save for cluster: {}", clusterId);
            return;
        }

        // The key is built directly from the server and cluster ids here, whereas
        // saveHiveDatabases goes through ManagedClusterMapper.
        ManagedClusterId managedClusterId = ManagedClusterId.newBuilder()
                .setServerId(clusterId.getServerId())
                .setClusterId(clusterId.getClusterId())
                .build();

        SaveHiveTablesResponseObserver responseObserver = SaveHiveTablesResponseObserverFactory.create();
        StreamObserver<SaveHiveTablesRequest> requestStreamObserver = hiveTableServiceStub.saveHiveTables(responseObserver);

        ListUtils.partition(hiveTables, partitionSize).forEach(
                tablePartition -> {
                    SaveHiveTablesRequest request = SaveHiveTablesRequest.newBuilder()
                            .setManagedClusterId(managedClusterId)
                            .addAllHiveTables(tablePartition.stream()
                                    .map(HiveTableMapper::toHiveTable)
                                    .toList())
                            .build();
                    requestStreamObserver.onNext(request);
                }
        );
        requestStreamObserver.onCompleted();
        responseObserver.awaitCompletion();

        // The logged count is the number of tables passed in, not a number confirmed by the
        // master.
        LOGGER.trace("Saved {} Hive tables for cluster: {}", hiveTables.size(), clusterId);
    }
    
    /**
     * Saves both databases and their associated tables.
     */
    public void saveDatabaseScanResult(Collection<HiveDatabase> hiveDatabasesToSave, Collection<HiveTable> hiveTablesToSave) {
        // With no databases nothing is saved, even when tables are given.
        if (hiveDatabasesToSave == null || hiveDatabasesToSave.isEmpty()) {
            LOGGER.info("No Hive databases to save.");
            return;
        }

        // Group tables by the name of their database
        Map<String, List<HiveTable>> tablesByDatabaseName = hiveTablesToSave != null ? 
                hiveTablesToSave.stream()
                    .filter(t -> t.getHiveDatabase() != null)
                    .collect(Collectors.groupingBy(t -> t.getHiveDatabase().getName()))
                : Collections.emptyMap();
        
        // Group databases by cluster ID
        Map<ClusterPK, List<HiveDatabase>> databasesGroupedByCluster = hiveDatabasesToSave.stream()
                .collect(Collectors.groupingBy(HiveDatabase::getClusterId));
        
        // Process each cluster's databases
        databasesGroupedByCluster.forEach((clusterId, databasesForCluster) -> {
            // Each cluster's databases are saved in one stream, and then the tables of each
            // database are saved in a stream of their own.
            LOGGER.trace("Saving {} Hive databases for cluster: {}", databasesForCluster.size(), clusterId);
            
            // Save databases for this cluster
            Map<String, Long> databaseIdMap = saveHiveDatabases(clusterId, databasesForCluster);
            
            // For each database, save its tables
            for (HiveDatabase database: databasesForCluster) {
                // Tables are matched by database name and by cluster.
                Long databaseId = databaseIdMap.get(database.getName());
                // Grouping by name alone would mix same-named databases from different clusters,
                // so only tables whose database belongs to this cluster are kept. For example,
                // with a database named sales on clusters A and B, B's sales tables are dropped
                // while A is processed.
                List<HiveTable> tablesForDatabase = tablesByDatabaseName.getOrDefault(database.getName(), List.of()).stream()
                        .filter(t -> clusterId.equals(t.getHiveDatabase().getClusterId()))
                        .toList();
                
                // Tables are not sent when the master returned no id for their database, and they
                // are also not sent when the database has no tables.
                if (!tablesForDatabase.isEmpty() && databaseId != null) {
                    // Set the database ID for all tables
                    tablesForDatabase.forEach(t -> t.setHiveDatabaseId(databaseId));
                    
                    // Save the tables to this cluster
                    saveHiveTables(clusterId, tablesForDatabase);
                }
                
                // The logged count covers the matched tables, including those left unsent because
                // no id came back.
                LOGGER.trace("Saved database '{}' with {} tables.", database.getName(), tablesForDatabase.size());
            }
        });
    }

    /**
     * Derives the databases from the tables themselves, so a database without tables is never
     * saved through this path.
     */
    public void saveDatabaseScanResult(List<HiveTable> hiveTablesToSave) {
        if (hiveTablesToSave == null || hiveTablesToSave.isEmpty()) {
            LOGGER.info("No Hive tables to save.");
            return;
        }
        // Tables without a database are dropped before anything is sent.
        List<HiveTable> tablesWithDatabase = hiveTablesToSave.stream()
                .filter(t -> t.getHiveDatabase() != null)
                .toList();

        // The Set removes repeated databases according to HiveDatabase equals and hashCode, so a
        // database shared by many tables is sent once.
        Set<HiveDatabase> databases = tablesWithDatabase.stream().map(HiveTable::getHiveDatabase).collect(Collectors.toSet());
        // save tables and associated databases
        saveDatabaseScanResult(databases, tablesWithDatabase);
    }
}

/*
 * Fetches a transition's Hive migration requests from the Master over gRPC and turns the protobuf
 * messages into the strategy library's request DTOs. Each public method makes one asynchronous
 * call on the stub with a new observer, blocks in awaitCompletion, and then maps the collected
 * messages into a Set. The schema-only and storage paths share the database and table conversion
 * in toDatabaseDto, toTableDtos and toTableDto. The stub is injected for the client named
 * cma-master.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate;
import com.wellerix.migration.cma.master_agent.v1.HiveMigrationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate;
import com.wellerix.migration.cma.master_agent.v1.PartitionEntry;
import com.wellerix.migration.cma.master_agent.v1.StorageMigration;
import com.wellerix.utils.hms.mirror.domain.Warehouse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.DataTransferType;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.DatabaseDto;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Validated
@Component
public class HiveMigrationServiceClient {

    private final HiveMigrationServiceGrpc.HiveMigrationServiceStub hiveMigrationServiceStub;

    public HiveMigrationServiceClient(@GrpcClient("cma-master")
                                      HiveMigrationServiceGrpc.HiveMigrationServiceStub hiveMigrationServiceStub) {
        this.hiveMigrationServiceStub = hiveMigrationServiceStub;
    }

    public Set<SchemaOnlyMigrationRequest> getSchemaOnlyMigrationRequests(@NotNull Long transitionId) {
        SchemaOnlyMigrationResponseObserver responseObserver = new SchemaOnlyMigrationResponseObserver();

        GetSchemaOnlyMigrationsRequest request = GetSchemaOnlyMigrationsRequest.newBuilder()
                .setTransitionId(transitionId)
                .build();
        hiveMigrationServiceStub.getSchemaOnlyMigrations(request, responseObserver);

        responseObserver.awaitCompletion();

        return responseObserver.getSchemaOnlyMigrations().stream()
                .map(schemaOnlyMigration -> SchemaOnlyMigrationRequest.builder()
                        .sourceDb(toDatabaseDto(schemaOnlyMigration.getSourceDb()))
                        .targetDb(toDatabaseDto(schemaOnlyMigration.getTargetDb()))
                        .tablesToMigrate(toTableDtos(schemaOnlyMigration.getTablesToMigrateList()))
                        .build()
                ).collect(Collectors.toSet());
    }

    /**
     * Protobuf getters return default instances rather than null for unset messages, so a missing
     * database yields empty field values instead of a NullPointerException. The proto's HDFS
     * namespace is stored in the DTO's hcfsNamespace field.
     */
    private DatabaseDto toDatabaseDto(HiveDatabaseToMigrate dbToMigrate) {
        return DatabaseDto.builder()
                .name(dbToMigrate.getHiveDatabase().getName())
                .location(dbToMigrate.getHiveDatabase().getLocationUri())
                .ownerName(dbToMigrate.getHiveDatabase().getOwner())
                .ownerType(dbToMigrate.getHiveDatabase().getOwnerType())
                .platformType(RuntimeVersionConverter.toPlatformType(dbToMigrate.getRuntimeVersion()))
                .hcfsNamespace(dbToMigrate.getHdfsNamespace())
                .build();
    }

    private List<TableDto> toTableDtos(Collection<HiveTableToMigrate> hiveTablesToMigrate) {
       return hiveTablesToMigrate.stream()
                .map(this::toTableDto)
                .toList();
    }

    /**
     * Follows the same blocking pattern as the schema-only method, but each message also carries
     * warehouse directories, an optimization flag and a transfer type.
     */
    public Set<StorageMigrationRequest> getStorageMigrationRequests(@NotNull Long transitionId) {
        StorageMigrationResponseObserver responseObserver = new StorageMigrationResponseObserver();

        GetStorageMigrationsRequest request = GetStorageMigrationsRequest.newBuilder()
                .setTransitionId(transitionId)
                .build();
        hiveMigrationServiceStub.getStorageMigrations(request, responseObserver);

        responseObserver.awaitCompletion();

        return responseObserver.getStorageMigrations().stream()
                .map(this::toStorageMigrationRequest)
                .collect(Collectors.toSet());
    }

    /**
     * The warehouse is built fresh for each request from the message's external and managed
     * directories.
     */
    private StorageMigrationRequest toStorageMigrationRequest(StorageMigration storageMigration) {
        Warehouse warehouse = new Warehouse();
        warehouse.setExternalDirectory(storageMigration.getExternalWarehouseDir());
        warehouse.setManagedDirectory(storageMigration.getManagedWarehouseDir());

        return StorageMigrationRequest.builder()
                .sourceDb(toDatabaseDto(storageMigration.getSourceDb()))
                .targetDb(toDatabaseDto(storageMigration.getTargetDb()))
                .tablesToMigrate(toTableDtos(storageMigration.getTablesToMigrateList()))
                .skipOptimization(storageMigration.getSkipOptimization())
                .dataTransferType(DataTransferType.valueOf(storageMigration.getDataTransferType()))
                .warehouse(warehouse)
                .build();
    }

    private TableDto toTableDto(HiveTableToMigrate hiveTableToMigrate) {
        HiveTable hiveTable = hiveTableToMigrate.getHiveTable();

        // partitions stays null unless the table has partition info, is flagged as partitioned and
        // lists at least one partition. An unpartitioned table and a partitioned table with no
        // listed partitions both get null, not an empty map.
        Map<String, String> partitions = null;
        if (hiveTable.hasPartitionInfo()
            && hiveTable.getPartitionInfo().getPartitioned()
            && hiveTable.getPartitionInfo().getPartitionsCount() > 0) {

            // LinkedHashMap keeps the order of the list. For example, entries dt=1 then dt=2 map
            // specs to locations in that order; a repeated spec keeps its last location.
            partitions = new LinkedHashMap<>();
            for (PartitionEntry entry : hiveTable.getPartitionInfo().getPartitionsList()) {
                partitions.put(entry.getPartitionSpec(), entry.getLocationUri());
            }
        }

        return TableDto.builder()
                .name(hiveTable.getGeneralInfo().getTblName())
                .location(hiveTable.getLocationUri())
                .newLocation(hiveTableToMigrate.getNewLocationUri())
                .definition(!hiveTable.getCreateStatement().isEmpty() ?
                        new ArrayList<>(List.of(hiveTable.getCreateStatement().split("\n"))) : new ArrayList<>())
                .partitions(partitions)
                .build();
    }
}

/*
 * Builds the gRPC message for a Hive storage migration from its domain record. It fills source
 * database, target database and table list with the same helper calls as the schema-only mapper,
 * then adds the skip-optimization flag and three string settings, each string passed through
 * nullToEmpty before reaching the builder.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.core.metadata.hive.StorageMigrationData;
import com.wellerix.migration.cma.master_agent.v1.StorageMigration;

/**
 * Static mapper for converting domain objects to proto messages for storage migrations.
 */
public class StorageMigrationGrpcMapper {

  /**
   * Private so the class is used only through its static method and never instantiated.
   */
  private StorageMigrationGrpcMapper() {}

  /**
   * Map domain object to proto object.
   *
   * @param data the StorageMigrationData
   * @return the proto object
   */
  public static StorageMigration toProto(StorageMigrationData data) {
    // Generated protobuf string setters reject null, which is why the transfer type and both
    // warehouse directories pass through nullToEmpty first; the boolean skipOptimization needs no
    // such step. A record with a null externalWarehouseDir therefore yields a message whose field
    // is the empty string.
    return StorageMigration.newBuilder()
        .setSourceDb(
            HiveMigrationGrpcMapperUtils.toSourceDbToMigrate(
                data.sourceDatabase(),
                data.sourceRuntimeVersion(),
                data.sourceHdfsNamespace()))
        .setTargetDb(
            HiveMigrationGrpcMapperUtils.toTargetDbToMigrate(
                data.sourceDatabase(),
                data.targetDatabase(),
                data.databaseNewLocationUri(),
                data.targetRuntimeVersion(),
                data.targetNamespace()))
        .addAllTablesToMigrate(
            HiveMigrationGrpcMapperUtils.toProtoTablesToMigrate(
                data.tablesToMigrate(),
                data.tableNewLocations(),
                data.partitionNewLocations(),
                data.resolvedCreateStatements()))
        .setSkipOptimization(data.skipOptimization())
        .setDataTransferType(HiveMigrationGrpcMapperUtils.nullToEmpty(data.dataTransferType()))
        .setExternalWarehouseDir(HiveMigrationGrpcMapperUtils.nullToEmpty(data.externalWarehouseDir()))
        .setManagedWarehouseDir(HiveMigrationGrpcMapperUtils.nullToEmpty(data.managedWarehouseDir()))
        .build();
  }
}

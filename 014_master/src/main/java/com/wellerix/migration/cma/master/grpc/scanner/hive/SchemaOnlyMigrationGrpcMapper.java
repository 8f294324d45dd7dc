/*
 * Turns a schema-only Hive migration record into its gRPC message by building source database,
 * target database and table list through the shared Hive mapper helpers and setting all three on
 * one builder.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.core.metadata.hive.SchemaOnlyMigrationData;
import com.wellerix.migration.cma.master_agent.v1.SchemaOnlyMigration;

/**
 * Static mapper for converting domain objects to proto messages for schema-only migrations.
 */
public class SchemaOnlyMigrationGrpcMapper {

  /**
   * Private so the class is used only through its static method and never instantiated.
   */
  private SchemaOnlyMigrationGrpcMapper() {}

  /**
   * Map domain object to proto object.
   *
   * @param data the SchemaOnlyMigrationData
   * @return the proto object
   */
  public static SchemaOnlyMigration toProto(SchemaOnlyMigrationData data) {
    // The source database name feeds both the source and the target descriptor, since the target
    // helper receives it next to the target name; the table, table-location, partition-location
    // and resolved create statement data go into a single helper call whose returned list is added
    // in full.
    return SchemaOnlyMigration.newBuilder()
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
        .build();
  }
}

/*
 * Builds and holds the protobuf schema for this package's Hive messages. The class initializer
 * first parses a serialized descriptor into a FileDescriptor and links it against the descriptor
 * from Common. It then takes each top-level message type by index and pairs it with a
 * FieldAccessorTable that lists that message's fields by their camel-case names. Every descriptor
 * and table field is assigned once in that block. The block's steps must run in order, because
 * each lookup goes through getDescriptor, which returns a value only after the parse has finished.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * A final class whose only constructor is private, so it is never instantiated or subclassed and
 * serves purely as a holder of static schema state.
 */
public final class Hive {
  /**
   * Blocks instantiation. Every member is static, and the JVM fills them in once when the class is
   * first initialized.
   */
  private Hive() {}
  /**
   * The body is empty, so a registry passed here comes back unchanged; the descriptor built below
   * defines no extensions to add.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Overload for the full registry type, which extends the lite one. It adds nothing of its own
   * and forwards to the lite overload.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast is needed. Without it, Java picks the most specific overload, which is this same
    // method, and the call recurses until the stack overflows.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each message type gets two package-private static final fields: its Descriptor and its
   * FieldAccessorTable. Because they are final, the compiler requires the static block to assign
   * each exactly once.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveHiveDatabasesRequest_descriptor;
  /**
   * Reflective accessor table for the request message above. It is built from that descriptor plus
   * the message's camel-case field names, ManagedClusterId and HiveDatabases.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveHiveDatabasesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveHiveDatabasesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveHiveDatabasesResponse_fieldAccessorTable;
  /**
   * Descriptor and table for HiveDatabaseId, whose table lists two names, Name and Id, in that
   * order.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_HiveDatabaseId_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_HiveDatabaseId_fieldAccessorTable;
  /**
   * Pair for SaveHiveTablesRequest. Its two names, ManagedClusterId and HiveTables, follow the
   * same pattern as SaveHiveDatabasesRequest.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveHiveTablesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveHiveTablesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveHiveTablesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveHiveTablesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_HiveDatabase_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_HiveDatabase_fieldAccessorTable;
  /**
   * Pair for HiveTable, the widest of the table-related messages, with six accessor names assigned
   * below.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_HiveTable_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_HiveTable_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GeneralInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GeneralInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_TableInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_TableInfo_fieldAccessorTable;
  /**
   * PartitionEntry and PartitionInfo get separate pairs. PartitionInfo's table lists a Partitions
   * name alongside its key, count and flag.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_PartitionEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_PartitionEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_PartitionInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_PartitionInfo_fieldAccessorTable;
  /**
   * The schema-only and storage migration request, response and item messages each get a pair,
   * filled from indices 11 through 18.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SchemaOnlyMigration_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SchemaOnlyMigration_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_HiveDatabaseToMigrate_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_HiveDatabaseToMigrate_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_HiveTableToMigrate_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_HiveTableToMigrate_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetStorageMigrationsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetStorageMigrationsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetStorageMigrationsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetStorageMigrationsResponse_fieldAccessorTable;
  /**
   * Last pair. StorageMigration is the largest message in the list, with seven accessor names.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_StorageMigration_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_StorageMigration_fieldAccessorTable;

  /**
   * Returns the FileDescriptor parsed in the static block. Outside callers only reach it after
   * class initialization has finished, so for them it is already built. Inside the block, every
   * call after the assignment at the parse step relies on that ordering.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Written once, by the parse step in the static block. Every descriptor lookup that follows
   * reads it through getDescriptor.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The compiler folds the adjacent string literals into one constant. The protobuf builder
    // turns each char back into one byte and parses the result as a serialized file descriptor.
    // Altering any character shifts the embedded lengths and makes parsing fail when the class is
    // initialized.
    String[] descriptorData = {
      "\n\036cma/master_agent/v1/hive.proto\022\023cma.ma" +
      "ster_agent.v1\032 cma/master_agent/v1/commo" +
      "n.proto\"\230\001\n\030SaveHiveDatabasesRequest\022A\n\022" +
      "managed_cluster_id\030\001 \001(\0132%.cma.master_ag" +
      "ent.v1.ManagedClusterId\0229\n\016hive_database" +
      "s\030\002 \003(\0132!.cma.master_agent.v1.HiveDataba" +
      "se\"[\n\031SaveHiveDatabasesResponse\022>\n\021hive" +
      "_database_ids\030\001 \003(\0132#.cma.master_agent.v" +
      "1.HiveDatabaseId\"*\n\016HiveDatabaseId\022\014\n\004na" +
      "me\030\001 \001(\t\022\n\n\002id\030\002 \001(\003\"\217\001\n\025SaveHiveTablesR" +
      "equest\022A\n\022managed_cluster_id\030\001 \001(\0132%.cma" +
      ".master_agent.v1.ManagedClusterId\0223\n\013hiv" +
      "e_tables\030\002 \003(\0132\036.cma.master_agent.v1.Hiv" +
      "eTable\"\030\n\026SaveHiveTablesResponse\"U\n\014Hive" +
      "Database\022\014\n\004name\030\001 \001(\t\022\024\n\flocation_uri\030\002" +
      " \001(\t\022\r\n\005owner\030\003 \001(\t\022\022\n\nowner_type\030\004 \001(\t\"\357" +
      "\001\n\tHiveTable\022\n\n\002id\030\001 \001(\003\0226\n\014general_info" +
      "\030\002 \001(\0132 .cma.master_agent.v1.GeneralInfo" +
      "\0222\n\ntable_info\030\003 \001(\0132\036.cma.master_agent." +
      "v1.TableInfo\022\024\n\flocation_uri\030\004 \001(\t\022:\n\016pa" +
      "rtition_info\030\005 \001(\0132\".cma.master_agent.v1" +
      ".PartitionInfo\022\030\n\020create_statement\030\006 \001(\t\"" +
      "Q\n\013GeneralInfo\022\020\n\010tbl_name\030\001 \001(\t\022\r\n\005db_i" +
      "d\030\002 \001(\003\022\r\n\005owner\030\003 \001(\t\022\022\n\nowner_type\030\004 \001" +
      "(\t\"q\n\tTableInfo\022\020\n\010tbl_type\030\001 \001(\t\022\020\n\010tbl" +
      "_size\030\002 \001(\003\022\022\n\ntbl_format\030\003 \001(\t\022\025\n\rserde" +
      "_library\030\004 \001(\t\022\025\n\rtransactional\030\005 \001(\010\">\n" +
      "\016PartitionEntry\022\026\n\016partition_spec\030\001 \001(\t" +
      "\022\024\n\flocation_uri\030\002 \001(\t\"\215\001\n\rPartitionInfo" +
      "\022\025\n\rpartition_key\030\001 \001(\t\022\027\n\017partition_cou" +
      "nt\030\002 \001(\003\022\023\n\013partitioned\030\003 \001(\010\0227\n\npartiti" +
      "ons\030\004 \003(\0132#.cma.master_agent.v1.Partition" +
      "Entry\"7\n\036GetSchemaOnlyMigrationsRequest\022\025" +
      "\n\rtransition_id\030\001 \001(\003\"k\n\037GetSchemaOnlyMi" +
      "grationsResponse\022H\n\026schema_only_migration" +
      "s\030\001 \003(\0132(.cma.master_agent.v1.SchemaOnly" +
      "Migration\"\327\001\n\023SchemaOnlyMigration\022=\n\tsour" +
      "ce_db\030\001 \001(\0132*.cma.master_agent.v1.HiveDa" +
      "tabaseToMigrate\022=\n\ttarget_db\030\002 \001(\0132*.cma" +
      ".master_agent.v1.HiveDatabaseToMigrate\022B" +
      "\n\021tables_to_migrate\030\003 \003(\0132\'.cma.master_a" +
      "gent.v1.HiveTableToMigrate\"\202\001\n\025HiveDatab" +
      "aseToMigrate\0228\n\rhive_database\030\001 \001(\0132!.cm" +
      "a.master_agent.v1.HiveDatabase\022\027\n\017runtim" +
      "e_version\030\002 \001(\t\022\026\n\016hdfs_namespace\030\003 \001(\t\"" +
      "b\n\022HiveTableToMigrate\0222\n\nhive_table\030\001 \001(" +
      "\0132\036.cma.master_agent.v1.HiveTable\022\030\n\020new" +
      "_location_uri\030\002 \001(\t\"4\n\033GetStorageMigrati" +
      "onsRequest\022\025\n\rtransition_id\030\001 \001(\003\"a\n\034Get" +
      "StorageMigrationsResponse\022A\n\022storage_migr" +
      "ations\030\001 \003(\0132%.cma.master_agent.v1.Storag" +
      "eMigration\"\312\002\n\020StorageMigration\022=\n\tsource" +
      "_db\030\001 \001(\0132*.cma.master_agent.v1.HiveData" +
      "baseToMigrate\022=\n\ttarget_db\030\002 \001(\0132*.cma.ma" +
      "ster_agent.v1.HiveDatabaseToMigrate\022B\n\021t" +
      "ables_to_migrate\030\003 \003(\0132\'.cma.master_agent" +
      ".v1.HiveTableToMigrate\022\031\n\021skip_optimizat" +
      "ion\030\004 \001(\010\022\032\n\022data_transfer_type\030\005 \001(\t\022\036\n" +
      "\026external_warehouse_dir\030\006 \001(\t\022\035\n\025managed" +
      "_warehouse_dir\030\007 \001(\t2\367\001\n\020HiveTableServic" +
      "e\022v\n\021SaveHiveDatabases\022-.cma.master_agent" +
      ".v1.SaveHiveDatabasesRequest\032..cma.master" +
      "_agent.v1.SaveHiveDatabasesResponse(\0010\001\022k" +
      "\n\016SaveHiveTables\022*.cma.master_agent.v1.Sa" +
      "veHiveTablesRequest\032+.cma.master_agent.v1" +
      ".SaveHiveTablesResponse(\0012\236\002\n\024HiveMigrati" +
      "onService\022\206\001\n\027GetSchemaOnlyMigrations\0223." +
      "cma.master_agent.v1.GetSchemaOnlyMigratio" +
      "nsRequest\0324.cma.master_agent.v1.GetSchema" +
      "OnlyMigrationsResponse0\001\022}\n\024GetStorageMi" +
      "grations\0220.cma.master_agent.v1.GetStorage" +
      "MigrationsRequest\0321.cma.master_agent.v1.G" +
      "etStorageMigrationsResponse0\001B.\n*com.clou" +
      "dera.migration.cma.master_agent.v1P\001b\006pro" +
      "to3"
    };
    // Parses the bytes and resolves type references against the given dependency array. If a
    // referenced type cannot be found, the call throws, class initialization fails with
    // ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          Common.getDescriptor(),
        });
    // getMessageTypes lists top-level messages in declaration order, so index 0 is the first
    // message declared. Each following block takes the next index, up to 18, and the indices must
    // stay in step with the order of the field declarations above.
    internal_static_cma_master_agent_v1_SaveHiveDatabasesRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // FieldAccessorTable pairs the names with the descriptor's fields by position. Here
    // ManagedClusterId goes with the first field and HiveDatabases with the second, so the array's
    // length and order must match the schema.
    internal_static_cma_master_agent_v1_SaveHiveDatabasesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveHiveDatabasesRequest_descriptor,
        new String[] { "ManagedClusterId", "HiveDatabases", });
    // Index 1 is the response message. Its table holds the single name HiveDatabaseIds.
    internal_static_cma_master_agent_v1_SaveHiveDatabasesResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_SaveHiveDatabasesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveHiveDatabasesResponse_descriptor,
        new String[] { "HiveDatabaseIds", });
    internal_static_cma_master_agent_v1_HiveDatabaseId_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_cma_master_agent_v1_HiveDatabaseId_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_HiveDatabaseId_descriptor,
        new String[] { "Name", "Id", });
    // Index 3: with two messages for databases and one for ids already taken, the table request
    // comes fourth.
    internal_static_cma_master_agent_v1_SaveHiveTablesRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_cma_master_agent_v1_SaveHiveTablesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveHiveTablesRequest_descriptor,
        new String[] { "ManagedClusterId", "HiveTables", });
    internal_static_cma_master_agent_v1_SaveHiveTablesResponse_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // The name array is empty because SaveHiveTablesResponse has no fields, so its table carries
    // no accessors.
    internal_static_cma_master_agent_v1_SaveHiveTablesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveHiveTablesResponse_descriptor,
        new String[] { });
    // Index 5, HiveDatabase. Its four names run Name, LocationUri, Owner, OwnerType, each paired
    // with the field at the same position.
    internal_static_cma_master_agent_v1_HiveDatabase_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_cma_master_agent_v1_HiveDatabase_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_HiveDatabase_descriptor,
        new String[] { "Name", "LocationUri", "Owner", "OwnerType", });
    internal_static_cma_master_agent_v1_HiveTable_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Traced example: get(6) yields HiveTable, and the six names map Id to position 0 and
    // CreateStatement to position 5. Inserting a name without a matching field would shift every
    // later pairing.
    internal_static_cma_master_agent_v1_HiveTable_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_HiveTable_descriptor,
        new String[] { "Id", "GeneralInfo", "TableInfo", "LocationUri", "PartitionInfo", "CreateStatement", });
    internal_static_cma_master_agent_v1_GeneralInfo_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // GeneralInfo repeats the Owner and OwnerType names seen in HiveDatabase, but each table is
    // separate and bound only to its own descriptor.
    internal_static_cma_master_agent_v1_GeneralInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GeneralInfo_descriptor,
        new String[] { "TblName", "DbId", "Owner", "OwnerType", });
    internal_static_cma_master_agent_v1_TableInfo_descriptor =
      getDescriptor().getMessageTypes().get(8);
    // TableInfo has five names, from TblType through Transactional.
    internal_static_cma_master_agent_v1_TableInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_TableInfo_descriptor,
        new String[] { "TblType", "TblSize", "TblFormat", "SerdeLibrary", "Transactional", });
    internal_static_cma_master_agent_v1_PartitionEntry_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_cma_master_agent_v1_PartitionEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_PartitionEntry_descriptor,
        new String[] { "PartitionSpec", "LocationUri", });
    internal_static_cma_master_agent_v1_PartitionInfo_descriptor =
      getDescriptor().getMessageTypes().get(10);
    // PartitionInfo's four names are PartitionKey, PartitionCount, Partitioned and Partitions, in
    // field order.
    internal_static_cma_master_agent_v1_PartitionInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_PartitionInfo_descriptor,
        new String[] { "PartitionKey", "PartitionCount", "Partitioned", "Partitions", });
    internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsRequest_descriptor =
      getDescriptor().getMessageTypes().get(11);
    // The schema-only request's table has one name, TransitionId. The storage request at index 16
    // has the same single name.
    internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsRequest_descriptor,
        new String[] { "TransitionId", });
    internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsResponse_descriptor =
      getDescriptor().getMessageTypes().get(12);
    internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetSchemaOnlyMigrationsResponse_descriptor,
        new String[] { "SchemaOnlyMigrations", });
    internal_static_cma_master_agent_v1_SchemaOnlyMigration_descriptor =
      getDescriptor().getMessageTypes().get(13);
    // SchemaOnlyMigration lists SourceDb, TargetDb and TablesToMigrate. StorageMigration at index
    // 18 begins with the same three names.
    internal_static_cma_master_agent_v1_SchemaOnlyMigration_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SchemaOnlyMigration_descriptor,
        new String[] { "SourceDb", "TargetDb", "TablesToMigrate", });
    internal_static_cma_master_agent_v1_HiveDatabaseToMigrate_descriptor =
      getDescriptor().getMessageTypes().get(14);
    // HiveDatabaseToMigrate has three names, starting with HiveDatabase, in the same
    // position-based pairing.
    internal_static_cma_master_agent_v1_HiveDatabaseToMigrate_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_HiveDatabaseToMigrate_descriptor,
        new String[] { "HiveDatabase", "RuntimeVersion", "HdfsNamespace", });
    internal_static_cma_master_agent_v1_HiveTableToMigrate_descriptor =
      getDescriptor().getMessageTypes().get(15);
    // HiveTableToMigrate has two names: HiveTable at position 0 and NewLocationUri at position 1.
    internal_static_cma_master_agent_v1_HiveTableToMigrate_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_HiveTableToMigrate_descriptor,
        new String[] { "HiveTable", "NewLocationUri", });
    internal_static_cma_master_agent_v1_GetStorageMigrationsRequest_descriptor =
      getDescriptor().getMessageTypes().get(16);
    internal_static_cma_master_agent_v1_GetStorageMigrationsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetStorageMigrationsRequest_descriptor,
        new String[] { "TransitionId", });
    internal_static_cma_master_agent_v1_GetStorageMigrationsResponse_descriptor =
      getDescriptor().getMessageTypes().get(17);
    internal_static_cma_master_agent_v1_GetStorageMigrationsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetStorageMigrationsResponse_descriptor,
        new String[] { "StorageMigrations", });
    internal_static_cma_master_agent_v1_StorageMigration_descriptor =
      getDescriptor().getMessageTypes().get(18);
    // Seven names. The first three match SchemaOnlyMigration's, and four more follow:
    // SkipOptimization, DataTransferType, ExternalWarehouseDir and ManagedWarehouseDir.
    internal_static_cma_master_agent_v1_StorageMigration_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_StorageMigration_descriptor,
        new String[] { "SourceDb", "TargetDb", "TablesToMigrate", "SkipOptimization", "DataTransferType", "ExternalWarehouseDir", "ManagedWarehouseDir", });
    // The return value is discarded. Calling a static method of Common ensures that class has been
    // initialized by the time this block finishes.
    Common.getDescriptor();
  }
}

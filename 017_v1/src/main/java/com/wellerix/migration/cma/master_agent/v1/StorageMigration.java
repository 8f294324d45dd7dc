package com.wellerix.migration.cma.master_agent.v1;

/**
 * <pre>
 * Encapsulate, what needs to get migrated from the source cluster - this includes
 * what database and which table we are migrating to which staging database on an
 * HMS on the destination cluster.
 * To understand what fields needs to be populated and what they represent,
 * let's take the following example:
 * We have a HMS backed DB: hbase_tables with 5 tables inside (including one VIEW)
 *    server: hdfs://abc:8080/
 *    dbName: hbase_tables
 *    ownerType: USER
 *    managedLocationUri: hdfs://abc:8080/managed/hbase_tables.db
 *    paramters:
 *       hms_2_hms_placement_mode: DB
 *    tables to migrate:
 *        /hbase_table_u
 *        /hbase_table_p
 *        /in_place_data_db
 *        /hbase_view_p
 *        /hbase_table_p1
 * We are migrating this to another HMS
 *    server: hdfs://def:8020/
 *    managedLocation: hdfs://def:8020/staging/managed/
 *    nonManagedLocation: hdfs://abc:8080/staging/nonmanaged/
 *    dataDeletionEnabled: true
 * The MasterServer constructs the list of StorageMigrations so that they fit better
 * what we want to do and how we do it and for each item, it populates these fields:
 *  storageIDPair: Resources to be migrated
 *  sourceDBInfo: - not set all the time.
 *    name: hbase_tables
 *    databaseType: HMS
 *  targetDBInfo:
 *    name: hbase_tables_staging
 *    databaseType: HMS
 *  targetTables: List of tables we need to create on this targetDb
 *      - for migration type = DATA_* : One item for each table that does data ingestion
 *             name: hbase_table_u
 *                 <this gets populated by the StorageMigrationDriver o/w it is unknown at this point>
 *             externalTableAddtlInfo:   not set all the time
 *                  externalTableTYpe: EXTERNAL_TABLE
 *                  dataLocation: hdfs://abc:8080/managed/hbase_tables.db/hbase_table_u
 *      - for migration type = METADATA_*: List of Views
 *             name: hbase_view_p
 *                 <this gets populated by the StorageMigrationDriver o/w it is unknown at this point>
 *             viewTableAddtlInfo:
 *  targetLocation:
 *    dataTransferType: NO_SERVER_IN_PLACE_DATA_TRANSFER
 *    externalWarehouseDir: hdfs://abc:8080/staging/nonmanaged/
 * If for the same source DB, HMS to HMS placement mode is set to TABLE, then
 * setting these fields will look differently to reflect the fact that now each
 * table migrated is placed in its own staging DB
 *      name: hbase_tables_u for the first item
 *      name: hbase_tables_p for the second item
 *      name: in_place_data_db for the third item
 *      name: hbase_view_p - will be added to List of tables created for storage_migration 2
 *      name: hbase_tables_p1 for the fourth item
 * Populate from request.
 * </pre>
 *
 * Protobuf type {@code cma.master_agent.v1.StorageMigration}
 */
public final class StorageMigration extends com.google.protobuf.GeneratedMessageV3
    implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.StorageMigration)
    StorageMigrationOrBuilder {
private static final long serialVersionUID = 0L;
  // Use StorageMigration.newBuilder() to construct.
  private StorageMigration(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private StorageMigration() {
    // The initial values match proto3 defaults: an empty list and empty strings, with the two
    // message fields left null and reported as unset.
    tablesToMigrate_ = java.util.Collections.emptyList();
    dataTransferType_ = "";
    externalWarehouseDir_ = "";
    managedWarehouseDir_ = "";
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected java.lang.Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh empty message for the library to fill, separate from DEFAULT_INSTANCE.
    return new StorageMigration();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return com.wellerix.migration.cma.master_agent.v1.Hive.internal_static_cma_master_agent_v1_StorageMigration_descriptor;
  }

  @java.lang.Override
  protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Reflective accessors are bound to this class and its Builder on first use, and the class
    // pair must match the descriptor's message.
    return com.wellerix.migration.cma.master_agent.v1.Hive.internal_static_cma_master_agent_v1_StorageMigration_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.wellerix.migration.cma.master_agent.v1.StorageMigration.class, com.wellerix.migration.cma.master_agent.v1.StorageMigration.Builder.class);
  }

  /**
   * On a built message only bit 0x1 (source_db) and bit 0x2 (target_db) are used. They record
   * presence of the two optional message fields, so a field explicitly set to an empty message
   * still counts as set.
   */
  private int bitField0_;
  /**
   * Field numbers are part of the wire format and feed into hashCode, so changing one breaks
   * reading of data already serialized.
   */
  public static final int SOURCE_DB_FIELD_NUMBER = 1;
  private com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate sourceDb_;
  /**
   * <pre>
   * This is an optional field, if specified, this means that we need the
   * data migrated from this DB resource (NOT DB object - could be an S3 DB
   * or a filesystem DB directory)
   * </pre>
   *
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
   * @return Whether the sourceDb field is set.
   */
  @java.lang.Override
  public boolean hasSourceDb() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * This is an optional field, if specified, this means that we need the
   * data migrated from this DB resource (NOT DB object - could be an S3 DB
   * or a filesystem DB directory)
   * </pre>
   *
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
   * @return The sourceDb.
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate getSourceDb() {
    // An unset field reads as the shared default instance, never null; use hasSourceDb to tell
    // unset from empty.
    return sourceDb_ == null ? com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
  }
  /**
   * <pre>
   * This is an optional field, if specified, this means that we need the
   * data migrated from this DB resource (NOT DB object - could be an S3 DB
   * or a filesystem DB directory)
   * </pre>
   *
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder getSourceDbOrBuilder() {
    return sourceDb_ == null ? com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
  }

  public static final int TARGET_DB_FIELD_NUMBER = 2;
  private com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate targetDb_;
  /**
   * <pre>
   * This is an optional field, if specified, this means that we need to create
   * this staging (if it is a list we need to create) and then migrate the table's
   * contents into its location which is also a part of the source db resource.
   * </pre>
   *
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
   * @return Whether the targetDb field is set.
   */
  @java.lang.Override
  public boolean hasTargetDb() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <pre>
   * This is an optional field, if specified, this means that we need to create
   * this staging (if it is a list we need to create) and then migrate the table's
   * contents into its location which is also a part of the source db resource.
   * </pre>
   *
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
   * @return The targetDb.
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate getTargetDb() {
    // An unset target_db also reads as the default instance; hasTargetDb is the only presence
    // test.
    return targetDb_ == null ? com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
  }
  /**
   * <pre>
   * This is an optional field, if specified, this means that we need to create
   * this staging (if it is a list we need to create) and then migrate the table's
   * contents into its location which is also a part of the source db resource.
   * </pre>
   *
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder getTargetDbOrBuilder() {
    return targetDb_ == null ? com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
  }

  public static final int TABLES_TO_MIGRATE_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private java.util.List<com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate> tablesToMigrate_;
  /**
   * <pre>
   * The tables we migrate
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @java.lang.Override
  public java.util.List<com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate> getTablesToMigrateList() {
    return tablesToMigrate_;
  }
  /**
   * <pre>
   * The tables we migrate
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @java.lang.Override
  public java.util.List<? extends com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder> 
      getTablesToMigrateOrBuilderList() {
    return tablesToMigrate_;
  }
  /**
   * <pre>
   * The tables we migrate
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @java.lang.Override
  public int getTablesToMigrateCount() {
    return tablesToMigrate_.size();
  }
  /**
   * <pre>
   * The tables we migrate
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate getTablesToMigrate(int index) {
    return tablesToMigrate_.get(index);
  }
  /**
   * <pre>
   * The tables we migrate
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder getTablesToMigrateOrBuilder(
      int index) {
    return tablesToMigrate_.get(index);
  }

  public static final int SKIP_OPTIMIZATION_FIELD_NUMBER = 4;
  /**
   * A proto3 bool without presence: false is both the default and the unset value, so callers
   * cannot tell the two apart.
   */
  private boolean skipOptimization_ = false;
  /**
   * <pre>
   * If the optimization is skipped, all tables will just be migrated in the
   * staging, even the partitioned ones. o/w, only metadata associated tables
   * (having no data) will be migrated, the respective partitions of the tables
   * are going to get migrated directly from source cluster to the destination one.
   * </pre>
   *
   * <code>bool skip_optimization = 4;</code>
   * @return The skipOptimization.
   */
  @java.lang.Override
  public boolean getSkipOptimization() {
    return skipOptimization_;
  }

  public static final int DATA_TRANSFER_TYPE_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile java.lang.Object dataTransferType_ = "";
  /**
   * <pre>
   * The optional destination data transfer type for this resource. If this value
   * is set by user, the CMA should respect it as is. o/w, this field will be set
   * by CMA in the following manner:
   * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
   *     should be set to LM_SERVER_DISTCP
   * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
   * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
   * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
   * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
   * </pre>
   *
   * <code>string data_transfer_type = 5;</code>
   * @return The dataTransferType.
   */
  @java.lang.Override
  public java.lang.String getDataTransferType() {
    // The field holds either a String or the UTF-8 ByteString it was parsed from. The first String
    // read decodes and caches the String, and the Bytes accessor caches the other way. The field
    // is volatile so that a cached conversion written by one thread is visible to others.
    java.lang.Object ref = dataTransferType_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      dataTransferType_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * The optional destination data transfer type for this resource. If this value
   * is set by user, the CMA should respect it as is. o/w, this field will be set
   * by CMA in the following manner:
   * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
   *     should be set to LM_SERVER_DISTCP
   * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
   * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
   * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
   * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
   * </pre>
   *
   * <code>string data_transfer_type = 5;</code>
   * @return The bytes for dataTransferType.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getDataTransferTypeBytes() {
    java.lang.Object ref = dataTransferType_;
    if (ref instanceof java.lang.String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (java.lang.String) ref);
      dataTransferType_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int EXTERNAL_WAREHOUSE_DIR_FIELD_NUMBER = 6;
  @SuppressWarnings("serial")
  private volatile java.lang.Object externalWarehouseDir_ = "";
  /**
   * <pre>
   * This is optional for ONLY in place transfers. The destination external warehouse
   * directory that will contain all the external tables. If this is set while
   * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
   * as is. o/w, this field will not be set by the user and in_place transfer will be
   * assumed, then the CMA would set the value of this field to the SAME value as
   * the location of the source DB. All user defined locations for external tables
   * in source DB will be honored as is.
   * </pre>
   *
   * <code>string external_warehouse_dir = 6;</code>
   * @return The externalWarehouseDir.
   */
  @java.lang.Override
  public java.lang.String getExternalWarehouseDir() {
    java.lang.Object ref = externalWarehouseDir_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      externalWarehouseDir_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * This is optional for ONLY in place transfers. The destination external warehouse
   * directory that will contain all the external tables. If this is set while
   * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
   * as is. o/w, this field will not be set by the user and in_place transfer will be
   * assumed, then the CMA would set the value of this field to the SAME value as
   * the location of the source DB. All user defined locations for external tables
   * in source DB will be honored as is.
   * </pre>
   *
   * <code>string external_warehouse_dir = 6;</code>
   * @return The bytes for externalWarehouseDir.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getExternalWarehouseDirBytes() {
    java.lang.Object ref = externalWarehouseDir_;
    if (ref instanceof java.lang.String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (java.lang.String) ref);
      externalWarehouseDir_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int MANAGED_WAREHOUSE_DIR_FIELD_NUMBER = 7;
  @SuppressWarnings("serial")
  private volatile java.lang.Object managedWarehouseDir_ = "";
  /**
   * <pre>
   * Optional if and only if it is a IN_PLACE data transfer type AND this value
   * is not set, the CMA will take the location of the source db even if it has
   * managed tables.
   * </pre>
   *
   * <code>string managed_warehouse_dir = 7;</code>
   * @return The managedWarehouseDir.
   */
  @java.lang.Override
  public java.lang.String getManagedWarehouseDir() {
    java.lang.Object ref = managedWarehouseDir_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      managedWarehouseDir_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Optional if and only if it is a IN_PLACE data transfer type AND this value
   * is not set, the CMA will take the location of the source db even if it has
   * managed tables.
   * </pre>
   *
   * <code>string managed_warehouse_dir = 7;</code>
   * @return The bytes for managedWarehouseDir.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getManagedWarehouseDirBytes() {
    java.lang.Object ref = managedWarehouseDir_;
    if (ref instanceof java.lang.String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (java.lang.String) ref);
      managedWarehouseDir_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  /**
   * -1 means not yet checked. With no required fields the check always ends at true, which is then
   * cached as 1.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Message fields are written by presence bit, so a set but empty source_db still appears on
    // the wire as a zero-length field 1.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getSourceDb());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(2, getTargetDb());
    }
    // Each element is written as its own field-3 record, which keeps the list order.
    for (int i = 0; i < tablesToMigrate_.size(); i++) {
      output.writeMessage(3, tablesToMigrate_.get(i));
    }
    // False is the default and is not written; a reader treats an absent field 4 as false.
    if (skipOptimization_ != false) {
      output.writeBool(4, skipOptimization_);
    }
    // A proto3 string without presence is written only when non-empty. An explicit "" and an unset
    // field therefore serialize identically, and both read back as "".
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(dataTransferType_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 5, dataTransferType_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(externalWarehouseDir_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 6, externalWarehouseDir_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(managedWarehouseDir_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 7, managedWarehouseDir_);
    }
    // Unknown fields read during parsing are written back, so data from a newer schema passes
    // through unchanged.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 means the size is not yet computed. The message does not change after building, so the
    // first result is cached.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, getSourceDb());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, getTargetDb());
    }
    for (int i = 0; i < tablesToMigrate_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, tablesToMigrate_.get(i));
    }
    if (skipOptimization_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(4, skipOptimization_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(dataTransferType_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(5, dataTransferType_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(externalWarehouseDir_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(6, externalWarehouseDir_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(managedWarehouseDir_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(7, managedWarehouseDir_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of other types fall through to the superclass comparison.
    if (!(obj instanceof com.wellerix.migration.cma.master_agent.v1.StorageMigration)) {
      return super.equals(obj);
    }
    com.wellerix.migration.cma.master_agent.v1.StorageMigration other = (com.wellerix.migration.cma.master_agent.v1.StorageMigration) obj;

    // Presence must match for message fields. An unset source_db is not equal to one set to an
    // empty message, even though both read back the same.
    if (hasSourceDb() != other.hasSourceDb()) return false;
    if (hasSourceDb()) {
      if (!getSourceDb()
          .equals(other.getSourceDb())) return false;
    }
    if (hasTargetDb() != other.hasTargetDb()) return false;
    if (hasTargetDb()) {
      if (!getTargetDb()
          .equals(other.getTargetDb())) return false;
    }
    if (!getTablesToMigrateList()
        .equals(other.getTablesToMigrateList())) return false;
    if (getSkipOptimization()
        != other.getSkipOptimization()) return false;
    // Strings are compared by decoded value, so one side holding a ByteString and the other a
    // String can still compare equal.
    if (!getDataTransferType()
        .equals(other.getDataTransferType())) return false;
    if (!getExternalWarehouseDir()
        .equals(other.getExternalWarehouseDir())) return false;
    if (!getManagedWarehouseDir()
        .equals(other.getManagedWarehouseDir())) return false;
    // Unknown fields count, so two messages that differ only in unrecognised data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // A memoizedHashCode of 0 means not yet computed. A hash that really comes out as 0 is
    // recomputed on every call, which is slower but still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor keeps messages of different types with equal field values apart.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasSourceDb()) {
      // Each present field mixes in its field number before its value, so equal values in
      // different fields hash differently.
      hash = (37 * hash) + SOURCE_DB_FIELD_NUMBER;
      hash = (53 * hash) + getSourceDb().hashCode();
    }
    if (hasTargetDb()) {
      hash = (37 * hash) + TARGET_DB_FIELD_NUMBER;
      hash = (53 * hash) + getTargetDb().hashCode();
    }
    // An empty list adds nothing, which agrees with equals, where an empty list and an unset one
    // are the same.
    if (getTablesToMigrateCount() > 0) {
      hash = (37 * hash) + TABLES_TO_MIGRATE_FIELD_NUMBER;
      hash = (53 * hash) + getTablesToMigrateList().hashCode();
    }
    // Scalars and strings are always mixed in, because their defaults are ordinary values rather
    // than absence.
    hash = (37 * hash) + SKIP_OPTIMIZATION_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getSkipOptimization());
    hash = (37 * hash) + DATA_TRANSFER_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getDataTransferType().hashCode();
    hash = (37 * hash) + EXTERNAL_WAREHOUSE_DIR_FIELD_NUMBER;
    hash = (53 * hash) + getExternalWarehouseDir().hashCode();
    hash = (37 * hash) + MANAGED_WAREHOUSE_DIR_FIELD_NUMBER;
    hash = (53 * hash) + getManagedWarehouseDir().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The InputStream variants report stream failures as IOException instead of wrapping them in
    // InvalidProtocolBufferException.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * The delimited form reads a varint length prefix first, so several messages can be read from
   * one stream in sequence. It returns null when the stream is already at its end.
   */
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // A new builder starts from the shared default instance, so it holds proto3 defaults.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.wellerix.migration.cma.master_agent.v1.StorageMigration prototype) {
    // The prototype's fields are merged into an empty builder, so later changes to the builder do
    // not touch the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance yields a fresh empty builder directly, skipping a merge that would copy
    // nothing.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Encapsulate, what needs to get migrated from the source cluster - this includes
   * what database and which table we are migrating to which staging database on an
   * HMS on the destination cluster.
   * To understand what fields needs to be populated and what they represent,
   * let's take the following example:
   * We have a HMS backed DB: hbase_tables with 5 tables inside (including one VIEW)
   *    server: hdfs://abc:8080/
   *    dbName: hbase_tables
   *    ownerType: USER
   *    managedLocationUri: hdfs://abc:8080/managed/hbase_tables.db
   *    paramters:
   *       hms_2_hms_placement_mode: DB
   *    tables to migrate:
   *        /hbase_table_u
   *        /hbase_table_p
   *        /in_place_data_db
   *        /hbase_view_p
   *        /hbase_table_p1
   * We are migrating this to another HMS
   *    server: hdfs://def:8020/
   *    managedLocation: hdfs://def:8020/staging/managed/
   *    nonManagedLocation: hdfs://abc:8080/staging/nonmanaged/
   *    dataDeletionEnabled: true
   * The MasterServer constructs the list of StorageMigrations so that they fit better
   * what we want to do and how we do it and for each item, it populates these fields:
   *  storageIDPair: Resources to be migrated
   *  sourceDBInfo: - not set all the time.
   *    name: hbase_tables
   *    databaseType: HMS
   *  targetDBInfo:
   *    name: hbase_tables_staging
   *    databaseType: HMS
   *  targetTables: List of tables we need to create on this targetDb
   *      - for migration type = DATA_* : One item for each table that does data ingestion
   *             name: hbase_table_u
   *                 <this gets populated by the StorageMigrationDriver o/w it is unknown at this point>
   *             externalTableAddtlInfo:   not set all the time
   *                  externalTableTYpe: EXTERNAL_TABLE
   *                  dataLocation: hdfs://abc:8080/managed/hbase_tables.db/hbase_table_u
   *      - for migration type = METADATA_*: List of Views
   *             name: hbase_view_p
   *                 <this gets populated by the StorageMigrationDriver o/w it is unknown at this point>
   *             viewTableAddtlInfo:
   *  targetLocation:
   *    dataTransferType: NO_SERVER_IN_PLACE_DATA_TRANSFER
   *    externalWarehouseDir: hdfs://abc:8080/staging/nonmanaged/
   * If for the same source DB, HMS to HMS placement mode is set to TABLE, then
   * setting these fields will look differently to reflect the fact that now each
   * table migrated is placed in its own staging DB
   *      name: hbase_tables_u for the first item
   *      name: hbase_tables_p for the second item
   *      name: in_place_data_db for the third item
   *      name: hbase_view_p - will be added to List of tables created for storage_migration 2
   *      name: hbase_tables_p1 for the fourth item
   * Populate from request.
   * </pre>
   *
   * Protobuf type {@code cma.master_agent.v1.StorageMigration}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.StorageMigration)
      com.wellerix.migration.cma.master_agent.v1.StorageMigrationOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.wellerix.migration.cma.master_agent.v1.Hive.internal_static_cma_master_agent_v1_StorageMigration_descriptor;
    }

    @java.lang.Override
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.wellerix.migration.cma.master_agent.v1.Hive.internal_static_cma_master_agent_v1_StorageMigration_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.wellerix.migration.cma.master_agent.v1.StorageMigration.class, com.wellerix.migration.cma.master_agent.v1.StorageMigration.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.StorageMigration.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      // With a parent, changes to this builder are reported upward through onChanged, so an
      // enclosing builder keeps its state current.
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * With alwaysUseFieldBuilders set, the nested field builders are created eagerly so every
     * access goes through them. Otherwise they are created lazily on first need.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getSourceDbFieldBuilder();
        getTargetDbFieldBuilder();
        getTablesToMigrateFieldBuilder();
      }
    }
    @java.lang.Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      sourceDb_ = null;
      // Disposing the nested builders detaches them, so builders handed out before clear no longer
      // write into this one.
      if (sourceDbBuilder_ != null) {
        sourceDbBuilder_.dispose();
        sourceDbBuilder_ = null;
      }
      targetDb_ = null;
      if (targetDbBuilder_ != null) {
        targetDbBuilder_.dispose();
        targetDbBuilder_ = null;
      }
      // While a field builder is in use, its contents are cleared in place and tablesToMigrate_
      // stays null, because the field builder owns the elements.
      if (tablesToMigrateBuilder_ == null) {
        tablesToMigrate_ = java.util.Collections.emptyList();
      } else {
        tablesToMigrate_ = null;
        tablesToMigrateBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      skipOptimization_ = false;
      dataTransferType_ = "";
      externalWarehouseDir_ = "";
      managedWarehouseDir_ = "";
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.wellerix.migration.cma.master_agent.v1.Hive.internal_static_cma_master_agent_v1_StorageMigration_descriptor;
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.StorageMigration getDefaultInstanceForType() {
      return com.wellerix.migration.cma.master_agent.v1.StorageMigration.getDefaultInstance();
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.StorageMigration build() {
      com.wellerix.migration.cma.master_agent.v1.StorageMigration result = buildPartial();
      // isInitialized is always true for this message, so build never throws here and yields the
      // same result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.StorageMigration buildPartial() {
      com.wellerix.migration.cma.master_agent.v1.StorageMigration result = new com.wellerix.migration.cma.master_agent.v1.StorageMigration(this);
      buildPartialRepeatedFields(result);
      // This step is skipped entirely when no bit is set, and the result keeps its field
      // initializers: empty strings, false and null message fields.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(com.wellerix.migration.cma.master_agent.v1.StorageMigration result) {
      if (tablesToMigrateBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          // The list is frozen and the ownership bit cleared before it is handed to the message.
          // The next builder mutation therefore copies it instead of changing the built message's
          // list.
          tablesToMigrate_ = java.util.Collections.unmodifiableList(tablesToMigrate_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.tablesToMigrate_ = tablesToMigrate_;
      } else {
        result.tablesToMigrate_ = tablesToMigrateBuilder_.build();
      }
    }

    private void buildPartial0(com.wellerix.migration.cma.master_agent.v1.StorageMigration result) {
      // Only fields whose builder bit is set are copied; the rest keep the message's initial
      // values, which equal the proto3 defaults.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.sourceDb_ = sourceDbBuilder_ == null
            ? sourceDb_
            : sourceDbBuilder_.build();
        // Only the two presence bits carry over to the message. The scalar and string bits exist
        // only to decide what gets copied.
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.targetDb_ = targetDbBuilder_ == null
            ? targetDb_
            : targetDbBuilder_.build();
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.skipOptimization_ = skipOptimization_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.dataTransferType_ = dataTransferType_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.externalWarehouseDir_ = externalWarehouseDir_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.managedWarehouseDir_ = managedWarehouseDir_;
      }
      // The result starts with bitField0_ at 0, so this sets exactly the presence of source_db and
      // target_db.
      result.bitField0_ |= to_bitField0_;
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof com.wellerix.migration.cma.master_agent.v1.StorageMigration) {
        return mergeFrom((com.wellerix.migration.cma.master_agent.v1.StorageMigration)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.wellerix.migration.cma.master_agent.v1.StorageMigration other) {
      // Merging the shared default instance changes nothing, so it returns early by identity
      // check.
      if (other == com.wellerix.migration.cma.master_agent.v1.StorageMigration.getDefaultInstance()) return this;
      if (other.hasSourceDb()) {
        mergeSourceDb(other.getSourceDb());
      }
      if (other.hasTargetDb()) {
        mergeTargetDb(other.getTargetDb());
      }
      // When this list is empty, other's list is adopted by reference without copying, and the
      // ownership bit is cleared so that a later add copies it first. Otherwise other's elements
      // are appended after this builder's own, in order.
      if (tablesToMigrateBuilder_ == null) {
        if (!other.tablesToMigrate_.isEmpty()) {
          if (tablesToMigrate_.isEmpty()) {
            tablesToMigrate_ = other.tablesToMigrate_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureTablesToMigrateIsMutable();
            tablesToMigrate_.addAll(other.tablesToMigrate_);
          }
          onChanged();
        }
      } else {
        if (!other.tablesToMigrate_.isEmpty()) {
          // An empty field builder is discarded so that other's list can be adopted by reference,
          // as in the plain-list branch. It is recreated right away only when
          // alwaysUseFieldBuilders is set.
          if (tablesToMigrateBuilder_.isEmpty()) {
            tablesToMigrateBuilder_.dispose();
            tablesToMigrateBuilder_ = null;
            tablesToMigrate_ = other.tablesToMigrate_;
            bitField0_ = (bitField0_ & ~0x00000004);
            tablesToMigrateBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getTablesToMigrateFieldBuilder() : null;
          } else {
            tablesToMigrateBuilder_.addAllMessages(other.tablesToMigrate_);
          }
        }
      }
      // Under proto3 merge rules, false and empty strings count as unset and never overwrite a
      // value already in this builder. For example, merging a message whose data_transfer_type is
      // "" keeps the current value.
      if (other.getSkipOptimization() != false) {
        setSkipOptimization(other.getSkipOptimization());
      }
      if (!other.getDataTransferType().isEmpty()) {
        // The raw String or ByteString is shared as is, so no UTF-8 conversion happens during a
        // merge.
        dataTransferType_ = other.dataTransferType_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (!other.getExternalWarehouseDir().isEmpty()) {
        externalWarehouseDir_ = other.externalWarehouseDir_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (!other.getManagedWarehouseDir().isEmpty()) {
        managedWarehouseDir_ = other.managedWarehouseDir_;
        bitField0_ |= 0x00000040;
        onChanged();
      }
      // Unknown fields from other are combined with this builder's own rather than replacing them.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // extensionRegistry must not be null; callers without extensions pass the empty registry.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs the field number and wire type as (number << 3) | type. So 10 is field
          // 1 length-delimited, 18 is field 2, 26 is field 3, 32 is field 4 as a varint, and 42,
          // 50 and 58 are fields 5 to 7 length-delimited. Changing a field's number or type means
          // changing its case label here.
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 means the input is exhausted, which ends the loop normally.
            case 0:
              done = true;
              break;
            // A second occurrence of field 1 on the wire is merged into the existing value through
            // its builder instead of replacing it, following protobuf's rule for singular message
            // fields.
            case 10: {
              input.readMessage(
                  getSourceDbFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              input.readMessage(
                  getTargetDbFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              // Each occurrence of field 3 on the wire is one list element, so repeated tags
              // append rather than replace.
              com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate m =
                  input.readMessage(
                      com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.parser(),
                      extensionRegistry);
              // The parsed element goes into whichever holder is active: the plain list, made
              // private first, or the field builder.
              if (tablesToMigrateBuilder_ == null) {
                ensureTablesToMigrateIsMutable();
                tablesToMigrate_.add(m);
              } else {
                tablesToMigrateBuilder_.addMessage(m);
              }
              break;
            } // case 26
            case 32: {
              skipOptimization_ = input.readBool();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 42: {
              // readStringRequireUtf8 throws on malformed UTF-8, so a parsed message never holds
              // an invalid string in fields 5 to 7.
              dataTransferType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              externalWarehouseDir_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              managedWarehouseDir_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            default: {
              // Unrecognised tags are kept in the unknown-field set so they survive a later
              // re-serialize. A false return means an end-group tag was reached, which also stops
              // reading this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // When the parse error only wrapped an IOException, the underlying IOException is
        // rethrown, so callers see I/O failures as such.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, so a parent builder still learns that this
        // builder was partly modified.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder bits: 0x1 and 0x2 mark source_db and target_db as present. 0x4 means
     * tablesToMigrate_ is a private mutable ArrayList that may be written in place. 0x8, 0x10,
     * 0x20 and 0x40 mark that skip_optimization and the three strings were assigned and must be
     * copied by buildPartial0.
     */
    private int bitField0_;

    private com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate sourceDb_;
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder> sourceDbBuilder_;
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     * @return Whether the sourceDb field is set.
     */
    public boolean hasSourceDb() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     * @return The sourceDb.
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate getSourceDb() {
      if (sourceDbBuilder_ == null) {
        return sourceDb_ == null ? com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
      } else {
        // Once a field builder exists, the value is built from it, so it reflects edits made
        // through getSourceDbBuilder.
        return sourceDbBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder setSourceDb(com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate value) {
      if (sourceDbBuilder_ == null) {
        if (value == null) {
          // Null is rejected; use clearSourceDb to unset the field.
          throw new NullPointerException();
        }
        sourceDb_ = value;
      } else {
        sourceDbBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder setSourceDb(
        com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder builderForValue) {
      if (sourceDbBuilder_ == null) {
        // The value is built at call time; later changes to builderForValue are not seen by this
        // builder.
        sourceDb_ = builderForValue.build();
      } else {
        sourceDbBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder mergeSourceDb(com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate value) {
      if (sourceDbBuilder_ == null) {
        // A present, non-default value is merged field by field. Otherwise value replaces it
        // outright, so merging into an unset field behaves like a set.
        if (((bitField0_ & 0x00000001) != 0) &&
          sourceDb_ != null &&
          sourceDb_ != com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance()) {
          getSourceDbBuilder().mergeFrom(value);
        } else {
          sourceDb_ = value;
        }
      } else {
        sourceDbBuilder_.mergeFrom(value);
      }
      if (sourceDb_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder clearSourceDb() {
      // Clearing drops presence and disposes any nested builder, so a nested builder handed out
      // earlier no longer writes into this one.
      bitField0_ = (bitField0_ & ~0x00000001);
      sourceDb_ = null;
      if (sourceDbBuilder_ != null) {
        sourceDbBuilder_.dispose();
        sourceDbBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder getSourceDbBuilder() {
      // Asking for the nested builder marks source_db present even if nothing is changed on it.
      // The field is then serialized as an empty message.
      bitField0_ |= 0x00000001;
      onChanged();
      return getSourceDbFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder getSourceDbOrBuilder() {
      if (sourceDbBuilder_ != null) {
        return sourceDbBuilder_.getMessageOrBuilder();
      } else {
        return sourceDb_ == null ?
            com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
      }
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need the
     * data migrated from this DB resource (NOT DB object - could be an S3 DB
     * or a filesystem DB directory)
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder> 
        getSourceDbFieldBuilder() {
      // Creating the field builder moves ownership of the current value into it and nulls
      // sourceDb_. From then on, reads and writes go through sourceDbBuilder_ and sourceDb_ stays
      // null.
      if (sourceDbBuilder_ == null) {
        sourceDbBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder>(
                getSourceDb(),
                getParentForChildren(),
                isClean());
        sourceDb_ = null;
      }
      return sourceDbBuilder_;
    }

    private com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate targetDb_;
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder> targetDbBuilder_;
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     * @return Whether the targetDb field is set.
     */
    public boolean hasTargetDb() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     * @return The targetDb.
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate getTargetDb() {
      if (targetDbBuilder_ == null) {
        return targetDb_ == null ? com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
      } else {
        return targetDbBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder setTargetDb(com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate value) {
      if (targetDbBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        targetDb_ = value;
      } else {
        targetDbBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder setTargetDb(
        com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder builderForValue) {
      if (targetDbBuilder_ == null) {
        targetDb_ = builderForValue.build();
      } else {
        targetDbBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder mergeTargetDb(com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate value) {
      if (targetDbBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0) &&
          targetDb_ != null &&
          targetDb_ != com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance()) {
          // Same rules as mergeSourceDb: an existing non-default target_db is merged field by
          // field, otherwise it is replaced.
          getTargetDbBuilder().mergeFrom(value);
        } else {
          targetDb_ = value;
        }
      } else {
        targetDbBuilder_.mergeFrom(value);
      }
      if (targetDb_ != null) {
        bitField0_ |= 0x00000002;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder clearTargetDb() {
      bitField0_ = (bitField0_ & ~0x00000002);
      targetDb_ = null;
      if (targetDbBuilder_ != null) {
        targetDbBuilder_.dispose();
        targetDbBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder getTargetDbBuilder() {
      // As with source_db, asking for the nested builder alone marks target_db present.
      bitField0_ |= 0x00000002;
      onChanged();
      return getTargetDbFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder getTargetDbOrBuilder() {
      if (targetDbBuilder_ != null) {
        return targetDbBuilder_.getMessageOrBuilder();
      } else {
        return targetDb_ == null ?
            com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
      }
    }
    /**
     * <pre>
     * This is an optional field, if specified, this means that we need to create
     * this staging (if it is a list we need to create) and then migrate the table's
     * contents into its location which is also a part of the source db resource.
     * </pre>
     *
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder> 
        getTargetDbFieldBuilder() {
      // Same ownership hand-over as for source_db: targetDb_ is nulled once the field builder
      // holds the value.
      if (targetDbBuilder_ == null) {
        targetDbBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrateOrBuilder>(
                getTargetDb(),
                getParentForChildren(),
                isClean());
        targetDb_ = null;
      }
      return targetDbBuilder_;
    }

    private java.util.List<com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate> tablesToMigrate_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: the list may be shared with a built message or with another message's
     * immutable list. It is copied into a fresh ArrayList before the first in-place change, and
     * bit 0x4 records that the copy is now owned here.
     */
    private void ensureTablesToMigrateIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        tablesToMigrate_ = new java.util.ArrayList<com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate>(tablesToMigrate_);
        bitField0_ |= 0x00000004;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder> tablesToMigrateBuilder_;

    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public java.util.List<com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate> getTablesToMigrateList() {
      if (tablesToMigrateBuilder_ == null) {
        // The plain list is wrapped read-only so that callers cannot bypass the copy-on-write
        // bookkeeping.
        return java.util.Collections.unmodifiableList(tablesToMigrate_);
      } else {
        return tablesToMigrateBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public int getTablesToMigrateCount() {
      if (tablesToMigrateBuilder_ == null) {
        return tablesToMigrate_.size();
      } else {
        return tablesToMigrateBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate getTablesToMigrate(int index) {
      if (tablesToMigrateBuilder_ == null) {
        return tablesToMigrate_.get(index);
      } else {
        return tablesToMigrateBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder setTablesToMigrate(
        int index, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate value) {
      if (tablesToMigrateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTablesToMigrateIsMutable();
        // The index must lie between 0 and size minus 1, as for List.set; otherwise an
        // IndexOutOfBoundsException is thrown.
        tablesToMigrate_.set(index, value);
        onChanged();
      } else {
        tablesToMigrateBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder setTablesToMigrate(
        int index, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder builderForValue) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // builderForValue is built now; later edits to it are not reflected here.
        tablesToMigrate_.set(index, builderForValue.build());
        onChanged();
      } else {
        tablesToMigrateBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate value) {
      if (tablesToMigrateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTablesToMigrateIsMutable();
        tablesToMigrate_.add(value);
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(
        int index, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate value) {
      if (tablesToMigrateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTablesToMigrateIsMutable();
        // The index may also equal the size, which appends at the end, as for List.add.
        tablesToMigrate_.add(index, value);
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(
        com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder builderForValue) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        tablesToMigrate_.add(builderForValue.build());
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(
        int index, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder builderForValue) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        tablesToMigrate_.add(index, builderForValue.build());
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addAllTablesToMigrate(
        java.lang.Iterable<? extends com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate> values) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // Elements are appended in iteration order after the existing ones.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, tablesToMigrate_);
        onChanged();
      } else {
        tablesToMigrateBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder clearTablesToMigrate() {
      if (tablesToMigrateBuilder_ == null) {
        // The list is reset to the shared empty list and ownership is dropped, so the next add
        // allocates a fresh ArrayList.
        tablesToMigrate_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        tablesToMigrateBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder removeTablesToMigrate(int index) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // Later elements shift down by one, so indexes held by callers past this point change.
        tablesToMigrate_.remove(index);
        onChanged();
      } else {
        tablesToMigrateBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder getTablesToMigrateBuilder(
        int index) {
      // Asking for an element builder switches the field to builder mode for good, so later edits
      // go through tablesToMigrateBuilder_.
      return getTablesToMigrateFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder getTablesToMigrateOrBuilder(
        int index) {
      if (tablesToMigrateBuilder_ == null) {
        return tablesToMigrate_.get(index);  } else {
        return tablesToMigrateBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public java.util.List<? extends com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder> 
         getTablesToMigrateOrBuilderList() {
      if (tablesToMigrateBuilder_ != null) {
        return tablesToMigrateBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(tablesToMigrate_);
      }
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder addTablesToMigrateBuilder() {
      // Appends a default element and returns its builder; edits made to it appear in this message
      // at build time.
      return getTablesToMigrateFieldBuilder().addBuilder(
          com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.getDefaultInstance());
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder addTablesToMigrateBuilder(
        int index) {
      return getTablesToMigrateFieldBuilder().addBuilder(
          index, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.getDefaultInstance());
    }
    /**
     * <pre>
     * The tables we migrate
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public java.util.List<com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder> 
         getTablesToMigrateBuilderList() {
      return getTablesToMigrateFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder> 
        getTablesToMigrateFieldBuilder() {
      // The list moves into the field builder together with whether it is privately owned (bit
      // 0x4), and then tablesToMigrate_ is nulled. From here on the field builder is the only
      // holder.
      if (tablesToMigrateBuilder_ == null) {
        tablesToMigrateBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.Builder, com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrateOrBuilder>(
                tablesToMigrate_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        tablesToMigrate_ = null;
      }
      return tablesToMigrateBuilder_;
    }

    private boolean skipOptimization_ ;
    /**
     * <pre>
     * If the optimization is skipped, all tables will just be migrated in the
     * staging, even the partitioned ones. o/w, only metadata associated tables
     * (having no data) will be migrated, the respective partitions of the tables
     * are going to get migrated directly from source cluster to the destination one.
     * </pre>
     *
     * <code>bool skip_optimization = 4;</code>
     * @return The skipOptimization.
     */
    @java.lang.Override
    public boolean getSkipOptimization() {
      return skipOptimization_;
    }
    /**
     * <pre>
     * If the optimization is skipped, all tables will just be migrated in the
     * staging, even the partitioned ones. o/w, only metadata associated tables
     * (having no data) will be migrated, the respective partitions of the tables
     * are going to get migrated directly from source cluster to the destination one.
     * </pre>
     *
     * <code>bool skip_optimization = 4;</code>
     * @param value The skipOptimization to set.
     * @return This builder for chaining.
     */
    public Builder setSkipOptimization(boolean value) {

      // The bit is set even for false so that buildPartial copies the value explicitly; on the
      // wire, false is still omitted.
      skipOptimization_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * If the optimization is skipped, all tables will just be migrated in the
     * staging, even the partitioned ones. o/w, only metadata associated tables
     * (having no data) will be migrated, the respective partitions of the tables
     * are going to get migrated directly from source cluster to the destination one.
     * </pre>
     *
     * <code>bool skip_optimization = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearSkipOptimization() {
      bitField0_ = (bitField0_ & ~0x00000008);
      skipOptimization_ = false;
      onChanged();
      return this;
    }

    private java.lang.Object dataTransferType_ = "";
    /**
     * <pre>
     * The optional destination data transfer type for this resource. If this value
     * is set by user, the CMA should respect it as is. o/w, this field will be set
     * by CMA in the following manner:
     * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
     *     should be set to LM_SERVER_DISTCP
     * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
     * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
     * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * </pre>
     *
     * <code>string data_transfer_type = 5;</code>
     * @return The dataTransferType.
     */
    public java.lang.String getDataTransferType() {
      java.lang.Object ref = dataTransferType_;
      // Same two-form caching as on the message. This field is not volatile, so a builder used
      // from several threads needs outside synchronisation.
      if (!(ref instanceof java.lang.String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        dataTransferType_ = s;
        return s;
      } else {
        return (java.lang.String) ref;
      }
    }
    /**
     * <pre>
     * The optional destination data transfer type for this resource. If this value
     * is set by user, the CMA should respect it as is. o/w, this field will be set
     * by CMA in the following manner:
     * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
     *     should be set to LM_SERVER_DISTCP
     * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
     * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
     * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * </pre>
     *
     * <code>string data_transfer_type = 5;</code>
     * @return The bytes for dataTransferType.
     */
    public com.google.protobuf.ByteString
        getDataTransferTypeBytes() {
      java.lang.Object ref = dataTransferType_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        dataTransferType_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <pre>
     * The optional destination data transfer type for this resource. If this value
     * is set by user, the CMA should respect it as is. o/w, this field will be set
     * by CMA in the following manner:
     * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
     *     should be set to LM_SERVER_DISTCP
     * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
     * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
     * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * </pre>
     *
     * <code>string data_transfer_type = 5;</code>
     * @param value The dataTransferType to set.
     * @return This builder for chaining.
     */
    public Builder setDataTransferType(
        java.lang.String value) {
      // Null is rejected; clearDataTransferType resets the field to "".
      if (value == null) { throw new NullPointerException(); }
      dataTransferType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The optional destination data transfer type for this resource. If this value
     * is set by user, the CMA should respect it as is. o/w, this field will be set
     * by CMA in the following manner:
     * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
     *     should be set to LM_SERVER_DISTCP
     * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
     * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
     * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * </pre>
     *
     * <code>string data_transfer_type = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearDataTransferType() {
      // Resets to the default "", which serializes as absent.
      dataTransferType_ = getDefaultInstance().getDataTransferType();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The optional destination data transfer type for this resource. If this value
     * is set by user, the CMA should respect it as is. o/w, this field will be set
     * by CMA in the following manner:
     * 1.  If source DB is an HDFS directory and target_db is S3, the transfer type
     *     should be set to LM_SERVER_DISTCP
     * 2.  If source DB is an HDFS directory and there is a LM server -> HDFS_DISTCP
     * 3.  If source DB is an HDFS directory and there is no LM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * 4.  If source DB is an S3 directory and there is a DLM server -> LM_SERVER_DISTCP
     * 5.  If source DB is an S3 directory and there is no DLM server -> NO_SERVER_IN_PLACE_DATA_TRANSFER
     * </pre>
     *
     * <code>string data_transfer_type = 5;</code>
     * @param value The bytes for dataTransferType to set.
     * @return This builder for chaining.
     */
    public Builder setDataTransferTypeBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 is rejected here, so the lazy String conversion in the getters never meets
      // malformed bytes.
      checkByteStringIsUtf8(value);
      dataTransferType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private java.lang.Object externalWarehouseDir_ = "";
    /**
     * <pre>
     * This is optional for ONLY in place transfers. The destination external warehouse
     * directory that will contain all the external tables. If this is set while
     * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
     * as is. o/w, this field will not be set by the user and in_place transfer will be
     * assumed, then the CMA would set the value of this field to the SAME value as
     * the location of the source DB. All user defined locations for external tables
     * in source DB will be honored as is.
     * </pre>
     *
     * <code>string external_warehouse_dir = 6;</code>
     * @return The externalWarehouseDir.
     */
    public java.lang.String getExternalWarehouseDir() {
      java.lang.Object ref = externalWarehouseDir_;
      if (!(ref instanceof java.lang.String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        externalWarehouseDir_ = s;
        return s;
      } else {
        return (java.lang.String) ref;
      }
    }
    /**
     * <pre>
     * This is optional for ONLY in place transfers. The destination external warehouse
     * directory that will contain all the external tables. If this is set while
     * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
     * as is. o/w, this field will not be set by the user and in_place transfer will be
     * assumed, then the CMA would set the value of this field to the SAME value as
     * the location of the source DB. All user defined locations for external tables
     * in source DB will be honored as is.
     * </pre>
     *
     * <code>string external_warehouse_dir = 6;</code>
     * @return The bytes for externalWarehouseDir.
     */
    public com.google.protobuf.ByteString
        getExternalWarehouseDirBytes() {
      java.lang.Object ref = externalWarehouseDir_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        externalWarehouseDir_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <pre>
     * This is optional for ONLY in place transfers. The destination external warehouse
     * directory that will contain all the external tables. If this is set while
     * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
     * as is. o/w, this field will not be set by the user and in_place transfer will be
     * assumed, then the CMA would set the value of this field to the SAME value as
     * the location of the source DB. All user defined locations for external tables
     * in source DB will be honored as is.
     * </pre>
     *
     * <code>string external_warehouse_dir = 6;</code>
     * @param value The externalWarehouseDir to set.
     * @return This builder for chaining.
     */
    public Builder setExternalWarehouseDir(
        java.lang.String value) {
      if (value == null) { throw new NullPointerException(); }
      externalWarehouseDir_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is optional for ONLY in place transfers. The destination external warehouse
     * directory that will contain all the external tables. If this is set while
     * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
     * as is. o/w, this field will not be set by the user and in_place transfer will be
     * assumed, then the CMA would set the value of this field to the SAME value as
     * the location of the source DB. All user defined locations for external tables
     * in source DB will be honored as is.
     * </pre>
     *
     * <code>string external_warehouse_dir = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearExternalWarehouseDir() {
      // Resets to "", after which the field is no longer written on serialization.
      externalWarehouseDir_ = getDefaultInstance().getExternalWarehouseDir();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is optional for ONLY in place transfers. The destination external warehouse
     * directory that will contain all the external tables. If this is set while
     * the dataTransferType is NOT IN_PLACE, the value of this field will be taken
     * as is. o/w, this field will not be set by the user and in_place transfer will be
     * assumed, then the CMA would set the value of this field to the SAME value as
     * the location of the source DB. All user defined locations for external tables
     * in source DB will be honored as is.
     * </pre>
     *
     * <code>string external_warehouse_dir = 6;</code>
     * @param value The bytes for externalWarehouseDir to set.
     * @return This builder for chaining.
     */
    public Builder setExternalWarehouseDirBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      externalWarehouseDir_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    private java.lang.Object managedWarehouseDir_ = "";
    /**
     * <pre>
     * Optional if and only if it is a IN_PLACE data transfer type AND this value
     * is not set, the CMA will take the location of the source db even if it has
     * managed tables.
     * </pre>
     *
     * <code>string managed_warehouse_dir = 7;</code>
     * @return The managedWarehouseDir.
     */
    public java.lang.String getManagedWarehouseDir() {
      java.lang.Object ref = managedWarehouseDir_;
      if (!(ref instanceof java.lang.String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        managedWarehouseDir_ = s;
        return s;
      } else {
        return (java.lang.String) ref;
      }
    }
    /**
     * <pre>
     * Optional if and only if it is a IN_PLACE data transfer type AND this value
     * is not set, the CMA will take the location of the source db even if it has
     * managed tables.
     * </pre>
     *
     * <code>string managed_warehouse_dir = 7;</code>
     * @return The bytes for managedWarehouseDir.
     */
    public com.google.protobuf.ByteString
        getManagedWarehouseDirBytes() {
      java.lang.Object ref = managedWarehouseDir_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        managedWarehouseDir_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <pre>
     * Optional if and only if it is a IN_PLACE data transfer type AND this value
     * is not set, the CMA will take the location of the source db even if it has
     * managed tables.
     * </pre>
     *
     * <code>string managed_warehouse_dir = 7;</code>
     * @param value The managedWarehouseDir to set.
     * @return This builder for chaining.
     */
    public Builder setManagedWarehouseDir(
        java.lang.String value) {
      if (value == null) { throw new NullPointerException(); }
      managedWarehouseDir_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Optional if and only if it is a IN_PLACE data transfer type AND this value
     * is not set, the CMA will take the location of the source db even if it has
     * managed tables.
     * </pre>
     *
     * <code>string managed_warehouse_dir = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearManagedWarehouseDir() {
      // Resets to "", after which the field is no longer written on serialization.
      managedWarehouseDir_ = getDefaultInstance().getManagedWarehouseDir();
      bitField0_ = (bitField0_ & ~0x00000040);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Optional if and only if it is a IN_PLACE data transfer type AND this value
     * is not set, the CMA will take the location of the source db even if it has
     * managed tables.
     * </pre>
     *
     * <code>string managed_warehouse_dir = 7;</code>
     * @param value The bytes for managedWarehouseDir to set.
     * @return This builder for chaining.
     */
    public Builder setManagedWarehouseDirBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      managedWarehouseDir_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.StorageMigration)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.StorageMigration)
  private static final com.wellerix.migration.cma.master_agent.v1.StorageMigration DEFAULT_INSTANCE;
  static {
    // This is the single shared default instance. The identity comparisons against it in mergeFrom
    // and toBuilder rely on there being only one.
    DEFAULT_INSTANCE = new com.wellerix.migration.cma.master_agent.v1.StorageMigration();
  }

  public static com.wellerix.migration.cma.master_agent.v1.StorageMigration getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<StorageMigration>
      PARSER = new com.google.protobuf.AbstractParser<StorageMigration>() {
    @java.lang.Override
    public StorageMigration parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // On failure, the partly read message is attached to the exception so callers can inspect
      // what was parsed before the error.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // A missing-field failure is converted so that every parse failure surfaces as
        // InvalidProtocolBufferException.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped the same way, again carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is enough because no field is required; build would only add a check that
      // always passes.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<StorageMigration> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<StorageMigration> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.StorageMigration getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

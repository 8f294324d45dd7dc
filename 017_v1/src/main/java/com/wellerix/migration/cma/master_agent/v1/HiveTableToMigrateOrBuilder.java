package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its builder, so callers can inspect either without
 * building. hasHiveTable reports presence; the string field has no presence check.
 */
public interface HiveTableToMigrateOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.HiveTableToMigrate)
    MessageOrBuilder {

  /**
   * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
   * @return Whether the hiveTable field is set.
   */
  boolean hasHiveTable();
  /**
   * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
   * @return The hiveTable.
   */
  HiveTable getHiveTable();
  /**
   * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
   */
  HiveTableOrBuilder getHiveTableOrBuilder();

  /**
   * <code>string new_location_uri = 2;</code>
   * @return The newLocationUri.
   */
  String getNewLocationUri();
  /**
   * <code>string new_location_uri = 2;</code>
   * @return The bytes for newLocationUri.
   */
  ByteString
      getNewLocationUriBytes();
}

package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only accessors shared by TableInfo and its Builder, so callers can read a table's fields
 * from either. Each string field comes as a String and as UTF-8 ByteString. Unset strings read as
 * empty, tblSize as 0 and transactional as false.
 */
public interface TableInfoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.TableInfo)
    MessageOrBuilder {

  /**
   * <pre>
   * @param tbl_type        Table Type
   * </pre>
   *
   * <code>string tbl_type = 1;</code>
   * @return The tblType.
   */
  String getTblType();
  /**
   * <pre>
   * @param tbl_type        Table Type
   * </pre>
   *
   * <code>string tbl_type = 1;</code>
   * @return The bytes for tblType.
   */
  ByteString
      getTblTypeBytes();

  /**
   * <pre>
   * @param tbl_size         Table Size
   * </pre>
   *
   * <code>int64 tbl_size = 2;</code>
   * @return The tblSize.
   */
  long getTblSize();

  /**
   * <pre>
   * @param tbl_format        Table Format
   * </pre>
   *
   * <code>string tbl_format = 3;</code>
   * @return The tblFormat.
   */
  String getTblFormat();
  /**
   * <pre>
   * @param tbl_format        Table Format
   * </pre>
   *
   * <code>string tbl_format = 3;</code>
   * @return The bytes for tblFormat.
   */
  ByteString
      getTblFormatBytes();

  /**
   * <pre>
   * @param serde_library        Serde Library
   * </pre>
   *
   * <code>string serde_library = 4;</code>
   * @return The serdeLibrary.
   */
  String getSerdeLibrary();
  /**
   * <pre>
   * @param serde_library        Serde Library
   * </pre>
   *
   * <code>string serde_library = 4;</code>
   * @return The bytes for serdeLibrary.
   */
  ByteString
      getSerdeLibraryBytes();

  /**
   * <pre>
   * @param transactional        Transactional
   * </pre>
   *
   * <code>bool transactional = 5;</code>
   * @return The transactional.
   */
  boolean getTransactional();
}

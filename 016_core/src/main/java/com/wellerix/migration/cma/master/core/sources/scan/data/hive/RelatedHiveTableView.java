package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents the relation between Hive tables including view, type to the main table.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelatedHiveTableView {
  /**
   * Identifies the related object by database name and table name.
   */
  private String databaseName;
  private String tableName;
  private String tableType;
}

/*
 * Flat, mutable view of one scanned Hive table, combining its scan columns with the labels and
 * policies attached to it; Lombok generates the accessors, builder and constructors.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.core.sources.scan.RMPolicyView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class HiveTableView {

  private Long id;

  private Long sourceServerId;

  private String clusterId;

  /**
   * Holds the database name, matching the NAME column the importer produces from DB_NAME, while
   * tableName is the table itself.
   */
  private String name;

  private String tableName;

  private Boolean isPartitioned;

  private String primaryKeyName;

  private Long partitionCount;

  private String tableType;

  private String dBLocationUri;

  private String location;

  private List<Label> labels;

  private String sreCode;

  private List<RMPolicyView> policies;
}

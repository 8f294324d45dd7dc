/*
 * Composite key for HiveSQLFile; its field names and types mirror that entity's three @Id fields.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files;

import java.io.Serializable;

import lombok.Data;

@Data
public class HiveSQLFilePK implements Serializable {
  private Long sourceServerId;
  private String sourceClusterId;
  private String path;
}

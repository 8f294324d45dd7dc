/*
 * Request body naming a label and the HDFS location ids, Hive table ids and Hive statement paths
 * to attach it to.
 */
package com.wellerix.migration.cma.plugins.pc.label;

import java.util.List;

import lombok.Data;

@Data
public class AssignLabelRequest {

  private String labelName;

  private List<Long> hdfsLocationIds;

  private List<Long> hiveTableIds;

  private List<String> hiveStatementPaths;
}

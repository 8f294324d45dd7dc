package com.wellerix.migration.cma.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.domain.label.Label;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Summary of a single SQL file together with its related labels.
 */
@Builder
@Data
public class HiveSQLFileView {

  private Long sourceServerId;

  private String sourceClusterId;

  private String path;

  private List<Label> labels;

  /**
   * Builder-created views get 0 when total is not set.
   */
  @Builder.Default
  private long total = 0L;

  private boolean containsNotRecognizedDbsAndTables;

  private boolean containsRecognizedDbsAndTables;

}

package com.wellerix.migration.cma.commons.scan;

import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ClusterScanResultImportQuery {

  private final SourcePK sourceId;

  private final SourceTypeId sourceTypeId;

  /**
   * Boxed Long, so it may be null.
   */
  private final Long executionId;

  // Base path to the report
  private final String dataPath;

  // Directory under the dataPath where the report is located
  private final String clusterScanDir;

  private final String reportDir;

  // Report name
  private final String reportName;

  // Report filename
  private final String reportFileName;

  // Any additional path variables if needed
  private final Map<String, String> additionalPathVariables;

  /**
   * Object values let database scripts receive non-string variables.
   */
  private final Map<String, Object> customDbScriptVariables;

}

/*
 * Contract for importing the result of one executed source command.
 */
package com.wellerix.migration.cma.core.sources.scan;

import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;

public interface SourceClusterScanResultImporter {
  void importResult(SourceCommandExecution cmd);
}

/*
 * Declares how Hive SQL file records are tagged with a transition id and later read back as the
 * group that shares that id.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;

import java.util.List;

public interface HiveSQLFileProvider {
  public void updateLastTransitionId(List<HiveSQLFile> queries, Long transitionId);

  public List<HiveSQLFile> getAllByTransitionId(Long transitionId);
}

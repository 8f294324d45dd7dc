/*
 * Works with Hive SQL file records by transition: fetches all of them for a transition id, or sets
 * the last transition id on given files.
 */
package com.wellerix.migration.cma.commons.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;

import java.util.List;

public interface HiveSQLFileProvider {

    void updateLastTransitionId(List<HiveSQLFile> hiveSQLFiles, Long transitionId);

    List<HiveSQLFile> getAllByTransitionId(Long transitionId);

}

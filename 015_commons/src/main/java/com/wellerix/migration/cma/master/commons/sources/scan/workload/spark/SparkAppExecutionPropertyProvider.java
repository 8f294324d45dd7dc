/*
 * Declares access to Spark application execution properties: finding them by execution id and
 * location type, listing the labeled ones for a transition, and processing the application-master
 * properties of one execution.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.workload.spark;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;

public interface SparkAppExecutionPropertyProvider {

    List<SparkAppExecutionProperty> search(Long sparkAppExecutionId, SparkAppLocationType locationType);

    List<SparkAppExecutionProperty> searchLabeledForTransition(Long transitionId);

    void processApplicationMasterSparkAppExecutionProperties(SparkAppExecution sparkAppExecution);
}

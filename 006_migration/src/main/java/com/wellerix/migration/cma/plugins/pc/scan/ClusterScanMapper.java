/*
 * Copies a ClusterScanExecution into its REST view through the builder, moving the file names
 * across by name and the output and error contents into outputLog and errorLog.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

public class ClusterScanMapper {

	public static ClusterScanExecutionView toClusterScanView(ClusterScanExecution clusterScanExecution) {
		return ClusterScanExecutionView.builder()
			.id(clusterScanExecution.getId())
			.transitionId(clusterScanExecution.getTransitionId())
			.outputFile(clusterScanExecution.getOutputFile())
			.outputLog(clusterScanExecution.getOutputContent())
			.errorFile(clusterScanExecution.getErrorFile())
			.errorLog(clusterScanExecution.getErrorContent())
			.build();
	}

}

/*
 * Lombok data holder, filled through its builder, carrying one cluster scan execution's ids, dates
 * and output and error details.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ClusterScanExecutionView {

	private Long id;
	private Long transitionId;
	private LocalDate startDate;
	private LocalDate endDate;
	private String outputFile;
	private String outputLog;
	private String errorFile;
	private String errorLog;

}

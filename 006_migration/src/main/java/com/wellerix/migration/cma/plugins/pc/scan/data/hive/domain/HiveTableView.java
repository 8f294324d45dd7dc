/*
 * Holds scan results for one Hive table: its identity, partitioning, storage locations, labels and
 * policy status; Lombok generates accessors, equality and a builder.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyState;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HiveTableView {

	private Long id;
	private Long sourceServerId;
	private String clusterId;
	private String name;
	private String tableName;
	/**
	 * Boxed types stay null until set; Lombok names this getter getIsPartitioned.
	 */
	private Boolean isPartitioned;
	private String primaryKeyName;
	private Long partitionCount;
	private String tableType;
	private String dBLocationUri;
	private String location;
	private List<MasterTableLabel> labels;
	private String policyName;
	private String policyStatusMsg;
	private RMPolicyState policyState;
	private String sreCode;

}

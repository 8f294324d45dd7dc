/*
 * Hive-specific request body for submitting a replication policy; Lombok generates its accessors,
 * equals and hashCode. Its source dataset adds Hive arguments to the inherited dataset, and those
 * arguments hold per-database table filters.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class HivePolicySubmitRequest extends PolicySubmitRequest {
	
	@Data
	public static class SourceDataset extends PolicySubmitRequest.SourceDataset {	
	    private HivePolicySubmitRequest.HiveArguments hiveArguments;
	}
	
	
	@Data
	public static class HiveArguments {
			
		private List<DatabasesAndTable> databasesAndTables;
		private String exportDir;
		private boolean force;
		private long numThreads;
		private String replicationOption;
		private boolean runInvalidateMetadata;
		private String sentryPermissions;
	   
		/**
		 * Boxed so it can stay null when unset, unlike the primitive flags above, which default to
		 * false.
		 */
		private Boolean skipUrlPermissions;
	}
	
	@Data
	public static class DatabasesAndTable {
		private String database;              
	    /**
	     * The JSON key is the literal dotted name, not a nested tables object.
	     */
	    @JsonProperty("tables.excludeRegex")
		private String excludeRegex;
	    @JsonProperty("tables.includeRegex")
	    private String includeRegex;
	}
	
}

/*
 * Jackson deserialization target for a list of clusters. Unknown JSON fields are ignored on both
 * the outer object and each cluster, so extra response fields do not fail parsing.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListClustersResponse {
	private List<Cluster> clusters;
    
	@Data
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Cluster {
		private String id;
		private String crn;
		private String name;
		private String dataCenter;
		private String clusterManagerUrl;
	}
}

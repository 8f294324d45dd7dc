/*
 * Holds one target cluster's details as a plain data object; Lombok generates getters, setters,
 * equals, hashCode, toString, a builder, and both an empty and an all-fields constructor.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterView
{
	private Long cmServerId;
	private String clusterId;
	private String displayName;
	private List<String> hosts;
	private List<ServiceView> services;
	private String environmentName;
	private String clusterPlatform;
	private String clusterStatus;
	private Long clusterCreationDateTime;
	private String clusterManagerLink;
	private String runtimeVersion;
}

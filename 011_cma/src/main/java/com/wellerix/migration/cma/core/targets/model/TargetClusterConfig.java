/*
 * Lombok data holder that describes how a target cluster is defined, with a builder and
 * constructors generated. The definition type is the only field constrained for Jakarta Bean
 * Validation.
 */
package com.wellerix.migration.cma.core.targets.model;

import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterCreationDefinitionType;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TargetClusterConfig {

	@NotNull
	private TargetClusterCreationDefinitionType targetClusterCreationDefinitionType;
	private SourcePK sourceId;
	private List<String> targetHostnames;
	private ClusterPlatform clusterPlatform;

}

/*
 * Immutable value holder, built through its Lombok builder, that carries the source and target
 * sides, the transition, SSH key file paths, a path-variable substitutor, cluster services and run
 * paths into generation code, while @NonFinal leaves the class open to subclassing.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.Set;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.text.StringSubstitutor;

@Value
@NonFinal
@Builder
public class GeneratorData {
	
	SourceCluster sourceCluster;
	Source source;
	TargetCluster targetCluster;
	Target target;
	Transition transition;
	String sourceSshKeyFile;
	String targetSshKeyFile;
	
	StringSubstitutor pathVariableSubstitutor;
	Set<String> clusterServices;

	String cmaRootDir;
	String varsDefinitionPath;
	String inventoryDefinitionPath;
	Long commandExecutionId;
}

/*
 * Immutable bundle of the source and target clusters, transition identifiers, path strings and a
 * path substitutor, created through the Lombok builder. @NonFinal allows subclassing, while @Value
 * keeps the fields private and final with getters.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.Set;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.text.StringSubstitutor;

@Value
@NonFinal
@Builder
/**
 * This class is used to store the data that is passed to the generator.
 */
public class GeneratorData {
    Long transitionId;
    SourceCluster sourceCluster;
    TargetCluster targetCluster;
    String sshKeyFile;
    StringSubstitutor pathVariableSubstitutor;
    Set<String> clusterServices;
    String transitionLogDir;
    String cmaRootDir;
    String varsDefinitionPath;
    String inventoryDefinitionPath;
    String transitionTypeId;
    String pluginId;
}

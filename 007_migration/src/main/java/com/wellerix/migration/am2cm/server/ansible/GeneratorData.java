/*
 * Holds the inputs one transition run shares: both clusters, the SSH key file, a path-variable
 * substitutor, the cluster's service names and two directories. Lombok generates getters and a
 * builder, and because every field is final there are no setters.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;

import java.util.Set;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.text.StringSubstitutor;

@Data
@Builder
class GeneratorData {
    private final Long transitionId;
    private final AmbariCluster ambariCluster;
    private final CmCluster cmCluster;
    private final String sshKeyFile;
    private final StringSubstitutor pathVariableSubstitutor;
    private final Set<String> clusterServices;
    private final String transitionLogDir;
    private final String cmaRootDir;
}

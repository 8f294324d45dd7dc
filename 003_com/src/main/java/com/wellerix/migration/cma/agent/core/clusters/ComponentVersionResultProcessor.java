/*
 * Handles the component-version scan file after a cluster command execution. The constructor
 * builds the file path once, as a template, from the Ansible source data path and the component
 * version path and file name. performServerAction fills that template for one execution and
 * streams the file to the master through ManagedClusterMasterClient. It then parses the same file
 * into ComponentVersions and stores it on the managed cluster through ClusterProvider. Any failure
 * in these steps is rethrown as ApiException.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ComponentVersionResultProcessor implements ClusterCommandServerAction {

    /**
     * Holds a template containing path variables rather than a concrete file, and it is resolved
     * separately for each execution.
     */
    private String path;
    private final ManagedClusterMasterClient managedClusterMasterClient;
    private final ClusterProvider clusterProvider;
    /**
     * Field injection sets this after the constructor runs, so it is read only in
     * performServerAction.
     */
    @Value("${cma.home}")
    protected String cmaHomeDir;

    public ComponentVersionResultProcessor(ApplicationProperties applicationProperties,
            ScanProperties scanProperties, ManagedClusterMasterClient managedClusterMasterClient,
            ClusterProvider clusterProvider) {
        this.managedClusterMasterClient = managedClusterMasterClient;
        this.clusterProvider = clusterProvider;
        this.path = Path.of(applicationProperties.getAnsible().getSourceData().getPath(),
                scanProperties.getComponentVersion().getPath(),
                scanProperties.getComponentVersion().getFileName()).toString();
    }

    /**
     * Supplies the execution-specific variables, namely the source id from the managed cluster id
     * and the command execution id. Map.of rejects null values, and toString on a null managed
     * cluster id throws.
     */
    protected Map<String, String> getAdditionalPathVariables(
            ClusterCommandExecution clusterCommandExecution) {
        return Map.of(PathUtils.PathVariables.SOURCE_ID.value,
                clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value,
                String.valueOf(clusterCommandExecution.getId()));
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        try {
            StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
                    cmaHomeDir, getAdditionalPathVariables(clusterCommandExecution));
            // The one resolved path feeds both the upload and the parse, so both work on the same
            // file.
            String resolvedPath = pathVariableSubstitutor.replace(path);
            // The upload runs before local parsing, so the master already holds the file if the
            // JSON then fails to parse; that failure still throws.
            managedClusterMasterClient.uploadComponentVersionScan(clusterCommandExecution.getId(),
                    resolvedPath);
            ObjectMapper mapper = new ObjectMapper();
            ComponentVersions componentVersions = mapper.readValue(new File(resolvedPath),
                    ComponentVersions.class);
            clusterProvider.updateComponentVersion(clusterCommandExecution.getManagedClusterId(),
                    componentVersions);
        } catch (Exception e) {
            // Catches every exception, checked or runtime, from substitution, upload, parsing or
            // the provider update, and keeps it as the cause.
            throw new ApiException("Unable to process component versions from %s".formatted(path),
                    e);
        }
    }

}

/*
 * Runs after a component-version scan command and imports its result. It builds a file path
 * template once from configured directories and a file name. For each command execution, it fills
 * the template's variables from the CMA home directory and the execution's identifiers, then reads
 * the file as JSON into ComponentVersions. Finally, it stores those versions on the managed
 * cluster through ClusterProvider. Any failure along the way is rethrown as an ApiException.
 */
package com.wellerix.migration.cma.master.core.clusters;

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

/**
 * Spring component that serves as a server action for cluster commands and runs after the command,
 * as getServerActionType reports.
 */
@Component
public class ClusterComponentVersionResultImporter implements ClusterCommandServerAction {


    // Path template; its placeholders are resolved per command execution.
    private String path;

    /**
     * Receives the parsed versions for the cluster that ran the command.
     */
    private final ClusterProvider clusterProvider;

    /**
     * Injected after construction, so it is only read in performServerAction and not in the
     * constructor.
     */
    @Value("${cma.home}")
    protected String cmaHomeDir;

    /**
     * Joins the three configured segments with Path.of. For example, parts "data", "versions" and
     * "out.json" give "data/versions/out.json" on a Unix-like system, with any placeholders kept
     * literally for later substitution.
     */
    public ClusterComponentVersionResultImporter(
            ApplicationProperties applicationProperties,
            ScanProperties scanProperties,
            ClusterProvider clusterProvider) {
        this.clusterProvider = clusterProvider;
        this.path = Path.of(
                applicationProperties.getAnsible().getSourceData().getPath(),
                scanProperties.getComponentVersion().getPath(),
                scanProperties.getComponentVersion().getFileName()
        ).toString();
    }

    /**
     * Adds the managed cluster id and the execution id as path variables, so each execution
     * resolves to its own file. Map.of rejects null values, so a null managed cluster id fails
     * here.
     */
    protected Map<String, String> getAdditionalPathVariables(ClusterCommandExecution clusterCommandExecution) {

        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.value,
                clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value,
                String.valueOf(clusterCommandExecution.getId())
        );
    }

    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {

        // A new mapper is created for each call, so no mapper state is shared between imports.
        ObjectMapper mapper = new ObjectMapper();

        try {
            // Combines the home-directory variable with the two per-execution variables; the
            // template field itself is never changed.
            StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, getAdditionalPathVariables(clusterCommandExecution));
            String resolvedPath = pathVariableSubstitutor.replace(this.path);
            // Throws if the file is missing or its JSON does not match ComponentVersions, and then
            // no update happens.
            ComponentVersions componentVersions = mapper.readValue(new File(resolvedPath), ComponentVersions.class);
            clusterProvider.updateComponentVersion(clusterCommandExecution.getManagedClusterId(), componentVersions);
        } catch (Exception e) {
            // The message reports the unresolved template, not the substituted path. All
            // exceptions, including those from the update, are wrapped here.
            throw new ApiException("Unable to import component versions from %s".formatted(this.path), e);
        }
    }
}

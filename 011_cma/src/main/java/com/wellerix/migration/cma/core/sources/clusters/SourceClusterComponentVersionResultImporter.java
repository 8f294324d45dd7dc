/*
 * Reads a component-version JSON file for one source command execution and stores its contents on
 * that source's cluster through SourceClusterService. The constructor joins a path template from
 * the Ansible source-data path and the component-version scan directory and file name. For each
 * execution, performServerAction fills the template's variables from the root directory and the
 * execution's source and execution ids, then parses the file into ComponentVersions with Jackson
 * and passes the result on. Any failure along the way becomes an ApiException that names the
 * resolved path.
 */
package com.wellerix.migration.cma.core.sources.clusters;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SourceClusterComponentVersionResultImporter implements SourceServerAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceClusterComponentVersionResultImporter.class);

    /**
     * Holds the unresolved template, which is never overwritten, so each execution substitutes its
     * own ids into it.
     */
    private String path;
    private final SourceClusterService sourceClusterService;

    /**
     * Injected from the AM2CM_ROOT property and given to the substitutor as its root directory.
     */
    @Value("${AM2CM_ROOT}")
    protected String am2cmRootDir;

    public SourceClusterComponentVersionResultImporter(
            ApplicationProperties applicationProperties,
            ScanProperties scanProperties,
            SourceClusterService sourceClusterService) {
        this.sourceClusterService = sourceClusterService;
        // Path.of joins the parts with the platform separator, so "data", "scan" and
        // "versions.json" become "data/scan/versions.json" on Unix.
        this.path = Path.of(
                applicationProperties.getAnsible().getSourceData().getPath(),
                scanProperties.getComponentVersion().getPath(),
                scanProperties.getComponentVersion().getFileName()
                ).toString();
    }

    /**
     * Protected so a subclass can supply other variables. If the execution's source id is null,
     * toString throws before the map is built, and performServerAction wraps that in an
     * ApiException.
     */
    protected Map<String, String> getAdditionalPathVariables(SourceCommandExecution sourceCommandExecution) {
        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(sourceCommandExecution.getId())
        );
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        ObjectMapper mapper = new ObjectMapper();
        // Resolved per execution so the path template stays intact for later runs
        String resolvedPath = this.path;
        try {
            StringSubstitutor pathVariableSubstitutor =
                    PathUtils.getPathVariableSubstitutor(am2cmRootDir, getAdditionalPathVariables(sourceCommandExecution));
            resolvedPath = pathVariableSubstitutor.replace(this.path);
            ComponentVersions componentVersions = mapper.readValue(
                    new File(resolvedPath), ComponentVersions.class);
            sourceClusterService.updateComponentVersion(sourceCommandExecution.getSourceId(), componentVersions);
        } catch (Exception e) {
            throw new ApiException("Unable to import component versions from %s".formatted(resolvedPath), e);
        }
    }
}

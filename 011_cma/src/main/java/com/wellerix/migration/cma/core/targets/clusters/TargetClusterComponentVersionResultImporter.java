/*
 * Server action of type POST_ACTION that reads a JSON file of component versions and stores it on
 * the target cluster. The constructor joins three configured segments into a path template once.
 * Each call of performServerAction fills that template's placeholders from the root directory and
 * the execution's target id and execution id. It then parses the file into ComponentVersions with
 * Jackson and passes the result to TargetClusterService.updateComponentVersion. Any failure along
 * that path is rethrown as ApiException naming the resolved path.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TargetServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.sources.clusters.ComponentVersions;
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
public class TargetClusterComponentVersionResultImporter implements TargetServerAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetClusterComponentVersionResultImporter.class);
    /**
     * Built once in the constructor and never overwritten; performServerAction writes the resolved
     * form to a local variable instead.
     */
    private String path;
    private final TargetClusterService targetClusterService;

    /**
     * Spring injects this after construction, so it is read only in performServerAction and never
     * in the constructor.
     */
    @Value( "${AM2CM_ROOT}" )
    protected String am2cmRootDir;


    public TargetClusterComponentVersionResultImporter(ApplicationProperties applicationProperties,
                                                       ScanProperties scanProperties,
                                                       TargetClusterService targetClusterService) {
        this.targetClusterService = targetClusterService;

        // Path.of joins the segments with the platform separator; for example, segments a, b and
        // c.json give a/b/c.json on Unix.
        this.path = Path.of(applicationProperties.getAnsible().getTargetData().getPath(),
                            scanProperties.getComponentVersion().getPath(),
                            scanProperties.getComponentVersion().getFileName())
                .toString();
    }

    /**
     * Map.of throws NullPointerException on a null value, and getTargetId().toString() throws
     * first when the target id is null. This method is called inside the try, so such failures
     * surface as ApiException.
     */
    protected Map<String, String> getAdditionalPathVariables(TargetCommandExecution targetCommandExecution) {
        return Map.of(PathUtils.PathVariables.TARGET_ID.name, targetCommandExecution.getTargetId().toString(),
                      PathUtils.PathVariables.TARGET_COMMAND_EXECUTION_ID.name, String.valueOf(targetCommandExecution.getId()));
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(TargetCommandExecution clusterCommandExecution) {
        ObjectMapper mapper = new ObjectMapper();
        // The path template is resolved per execution, so the field keeps its placeholders
        String resolvedPath = this.path;
        try {
            StringSubstitutor pathVariableSubstitutor =
                    PathUtils.getPathVariableSubstitutor(this.am2cmRootDir, getAdditionalPathVariables(clusterCommandExecution));
            resolvedPath = pathVariableSubstitutor.replace(this.path);

            ComponentVersions componentVersions = mapper.readValue(new File(resolvedPath), ComponentVersions.class);
            // Reached only after the file parsed, so a missing or malformed file aborts before any
            // update.
            this.targetClusterService.updateComponentVersion(clusterCommandExecution.getTargetId(), componentVersions);
        } catch ( Exception e ) {
            // Wraps every exception, including those thrown by the service update, into one
            // ApiException that keeps the original as its cause.
            throw new ApiException("Unable to import component versions from %s".formatted(resolvedPath), e);
        }
    }
}

/*
 * Loads the clusters definition YAML into a ClustersDefinition, first from a file on disk and
 * otherwise from a classpath resource. The disk location joins the configured path and file name,
 * then resolves placeholders against the cma.home directory; the classpath location joins the
 * configured classpath prefix with the same file name. An IOException while opening or parsing is
 * wrapped in an ApiException.
 */
package com.wellerix.migration.cma.master.commons.clusters.definitions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ClusterDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterDefinitionReader.class);

    @Value("${cma.home}")
    private String cmaHomeDir;

    private final ApplicationProperties.ClusterProperties clusterProperties;

    public ClusterDefinitionReader(ApplicationProperties applicationProperties) {
        // Only the cluster section of the application properties is kept, read once when the bean
        // is created.
        this.clusterProperties = applicationProperties.getCluster();
    }

    public ClustersDefinition getClustersDefinition() {
        // Try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream inputStream = getClustersDefinitionStream()) {
            return YamlUtils.read(inputStream, ClustersDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the source definitions!", e);
        }
    }

    private InputStream getClustersDefinitionStream() throws IOException {
        // cmaHomeDir is field-injected after the constructor runs, so it is available here but not
        // during construction.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        String clusterDefinitionFullPath =
                pathVariableSubstitutor.replace(Path.of(clusterProperties.getPath(), clusterProperties.getFileName()));

        File clusterDefinitionFile = new File(clusterDefinitionFullPath);

        // The configured classpath location is tried only when no file exists at the resolved disk
        // path.
        if (clusterDefinitionFile.exists()) {
            LOGGER.info("Loading the cluster definition from the {} file", clusterDefinitionFullPath);
            return Files.newInputStream(clusterDefinitionFile.toPath());
        } else {
            LOGGER.warn("Failed to load the cluster definition from the {} file because the file does not exist!",
                    clusterDefinitionFullPath);
            LOGGER.info("Loading the cluster definition from the classpath");
            // getResourceAsStream returns null rather than throwing when the resource is absent.
            return ClusterDefinitionReader.class.getClassLoader()
                    .getResourceAsStream(
                            Path.of(clusterProperties.getClasspath(), clusterProperties.getFileName()).toString());
        }
    }

}

/*
 * Writes one shell script per Spark application execution recorded for a transition by filling the
 * placeholders of the classpath template run_spark.sh.template. exportSparkExecutions loads the
 * executions and resolves the target Spark versions, the cloud credential, the target cloud
 * storage base path and the template text once. It then hands each execution to
 * exportSparkAppExecutionShellScript, which picks the Spark version, builds the file name and
 * writes the text from formatExecutionFile under the directory given by getSparkExportDirPath. An
 * IOException becomes an IllegalStateException thrown out of the forEach, so a failed write stops
 * the executions after it.
 */
package com.wellerix.migration.cma.plugins.pc.export.spark;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkTransitionAppExecutionProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;
import com.wellerix.migration.cma.plugins.pc.rm.CloudCredential;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyGenerator;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SparkAppExecutionExporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SparkAppExecutionExporter.class);


    /**
     * Replaced with the execution command as it runs against the cloud storage paths.
     */
    @VisibleForTesting
    protected static final String SPARK_REMOTE_RUN_COMMAND_TEMPLATE = "<spark_remote_run_command>";
    /**
     * Replaced with the same command after every occurrence of the base path is swapped for
     * LOCAL_PATH_PREFIX.
     */
    @VisibleForTesting
    protected static final String SPARK_LOCAL_RUN_COMMAND_TEMPLATE = "<spark_local_run_command>";

    /**
     * Replaced with the target cloud storage base path itself.
     */
    private static final String TARGET_PATH_TEMPLATE = "<target_path>";
    /**
     * Replaced with the quoted dependent paths relative to the base path, one per line, or with an
     * empty string when there are none.
     */
    private static final String SPARK_DEPENDENT_FILES_LIST_TEMPLATE = "<spark_dependent_files_list>";

    /**
     * Replaced with the single string from CloudCredential.generateHdfsAccessString.
     */
    private static final String HDFS_ACCESS_PROPERTIES_TEMPLATE = "<hdfs_access_properties>";

    /**
     * Replaced with the lines from CloudCredential.generateAccessExports, joined with newlines.
     */
    private static final String HDFS_ACCESS_EXPORTS_TEMPLATE = "<hdfs_access_exports>";

    /**
     * Shell variable that is left in the script text, not substituted here, so its value comes
     * from the generated script at run time.
     */
    private static final String CURRENT_DIR_VARIABLE = "$spark_files_local_path";

    private static final String LOCAL_PATH_PREFIX = "file:\"" + CURRENT_DIR_VARIABLE + "\"";

    private final SparkTransitionAppExecutionProvider sparkTransitionAppExecutionProvider;
    private final ApplicationProperties.AnsibleProperties.TransitionAnsibleData transitionAnsibleData;
    private final PCProperties.SparkExportProperties sparkExportProperties;
    private final ResourceLoader resourceLoader;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final TargetClusterProvider targetClusterProvider;
    private final RMPolicyGenerator rmPolicyGenerator;
    private final TransitionProvider transitionProvider;

    /**
     * Root directory passed to PathUtils.getPathVariableSubstitutor when the export directory path
     * is resolved.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public SparkAppExecutionExporter(SparkTransitionAppExecutionProvider sparkTransitionAppExecutionProvider,
                                     ApplicationProperties applicationProperties,
                                     PCProperties pcProperties,
                                     ResourceLoader resourceLoader,
                                     TransitionUserSettingProvider transitionUserSettingProvider,
                                     TargetClusterProvider targetClusterProvider,
                                     RMPolicyGenerator rmPolicyGenerator,
                                     TransitionProvider transitionProvider) {

        this.sparkTransitionAppExecutionProvider = sparkTransitionAppExecutionProvider;
        this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
        this.sparkExportProperties = pcProperties.getSparkExportProperties();
        this.resourceLoader = resourceLoader;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.targetClusterProvider = targetClusterProvider;
        this.rmPolicyGenerator = rmPolicyGenerator;
        this.transitionProvider = transitionProvider;
    }


    @Transactional
    public void exportSparkExecutions(Long transitionId) {
        List<SparkTransitionAppExecution> sparkTransitionAppExecutions = sparkTransitionAppExecutionProvider.getTransitionAppExecutions(transitionId);

        // A null or empty execution list returns at once: no cluster lookup, no credential, no
        // directory and no files.
        if (CollectionUtils.isNotEmpty(sparkTransitionAppExecutions)) {
            Transition transition = transitionProvider.getTransition(transitionId);
            TargetCluster targetCluster = targetClusterProvider.getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId());
            Set<SparkVersionType> targetSparkVersions = targetCluster.getTargetSparkVersions();
            // One credential is created per transition and shared by every script it writes.
            CloudCredential cloudCredential = rmPolicyGenerator.createCloudCredential(transitionId, targetCluster.getClusterPlatform());
            String targetCloudStoragePath = getCloudStorageTargetPropertyValue(transitionId);
            // An empty base path would make every property pass the startsWith filter in
            // formatExecutionFile, and String.replace with an empty target inserts the local
            // prefix between every character. Failing here stops that before any file is written.
            if (targetCloudStoragePath.isBlank()) {
                throw new IllegalStateException("Target cloud storage path shouldn't be empty or blank");
            }

            try (InputStream templateStream = resourceLoader.getResource("classpath:run_spark.sh.template")
                    .getInputStream()) {
                // The bytes are decoded with the platform default charset. The same template
                // string is passed to every execution, and each formatExecutionFile call works on
                // its own copy because strings are immutable.
                String runFileTemplate = new String(
                        templateStream.readAllBytes());
                sparkTransitionAppExecutions.forEach(sparkTransitionAppExecution ->
                        exportSparkAppExecutionShellScript(transitionId, cloudCredential, targetCloudStoragePath, runFileTemplate, sparkTransitionAppExecution, targetSparkVersions));
            } catch (IOException e) {
                throw new IllegalStateException("An error at loading the Spark sh script template: classpath:run_spark.sh.template", e);
            }
        }
    }

    private void exportSparkAppExecutionShellScript(Long transactionId, CloudCredential cloudCredential, String targetCloudStoragePath,
                                                    String runFileTemplate,
                                                    SparkTransitionAppExecution sparkTransitionAppExecution,
                                                    Set<SparkVersionType> targetSparkVersions) {
        SparkVersionType appTargetSparkVersion;

        // Only when both Spark 2 and Spark 3 on YARN are offered does the version recorded for the
        // app decide. Otherwise the first element of the set is used, which depends on set
        // iteration order when several versions are present, and an empty set yields UNKNOWN.
        if (targetSparkVersions.contains(SparkVersionType.SPARK3_ON_YARN) && targetSparkVersions.contains(SparkVersionType.SPARK2_ON_YARN)) {
            appTargetSparkVersion = sparkTransitionAppExecution.getSparkAppExecution().getCmSparkVersion();
        } else {
            appTargetSparkVersion = targetSparkVersions.stream().findFirst().orElse(SparkVersionType.UNKNOWN);
        }

        // Drops : * ? " < > | / \ from the app name, and spaces become underscores below. "my app: v2"
        // ends up as "my_app_v2" in the file name.
        String appNameFileNameCompliant = sparkTransitionAppExecution.getSparkAppExecution().getAppNames().replaceAll("[:*?\"<>|/\\\\]", "");

        // The space replacement covers the whole formatted name. With version "X", app name
        // "my_app_v2" and execution id 17, the result is "run_x-my_app_v2-17.sh", and exporting
        // again overwrites that file.
        String fileName = "run_%s-%s-%s.sh"
                .formatted(appTargetSparkVersion.version.toLowerCase(),
                        appNameFileNameCompliant,
                        sparkTransitionAppExecution.getExecutionId())
                .replace(" ", "_");

        String exportFilePath = Path.of(getSparkExportDirPath(transactionId), fileName).toString();
        try {
            // Creates the export directory on the first export and does nothing when it already
            // exists.
            Files.createDirectories(Path.of(exportFilePath).getParent());
            // FileWriter truncates an existing file and writes with the platform default charset.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(exportFilePath))) {
                writer.write(formatExecutionFile(cloudCredential, targetCloudStoragePath, runFileTemplate, sparkTransitionAppExecution, appTargetSparkVersion));
            }
        } catch (IOException e) {
            throw new IllegalStateException("An error occurred during saving spark execution definition for transition %d and path %s to file %s".formatted(transactionId, sparkTransitionAppExecution.getExecutionId(), exportFilePath), e);
        }
    }

    /**
     * Each placeholder is replaced with String.replace, so every occurrence in the template is
     * substituted, not just the first.
     */
    @VisibleForTesting
    protected String formatExecutionFile(CloudCredential cloudCredential, String targetCloudStoragePath, String runFileTemplate, SparkTransitionAppExecution sparkTransitionAppExecution, SparkVersionType appTargetSparkVersion) throws IOException {

        String sparkTargetExecutionCommand = sparkTransitionAppExecution.getExecutionCommand();

        // The regex matches only a leading "spark-submit" or "spark" followed by one digit and
        // "-submit". With an executor of "spark3-submit", "spark2-submit --class A" becomes
        // "spark3-submit --class A". A command that starts with anything else is left unchanged.
        if (!sparkTargetExecutionCommand.startsWith(appTargetSparkVersion.sparkExecutor)) {
            sparkTargetExecutionCommand = sparkTargetExecutionCommand.replaceFirst("^spark\\d?-submit", appTargetSparkVersion.sparkExecutor);
        }

        Set<SparkTransitionAppExecutionProperty> targetProperties = sparkTransitionAppExecution.getSparkTransitionAppExecutionProperties();

        List<String> dependentFiles = targetProperties.stream()
                .filter(p -> p.getPropertyValue().startsWith(targetCloudStoragePath))
                .filter(p -> p.getLocationType() != null)
                .map(p -> p.getPropertyValue().substring(targetCloudStoragePath.length())).toList();

        // Replaces every occurrence of the base path in the command, including any that are not in
        // the dependent file list.
        String sparkExecutionCommandLocal = sparkTargetExecutionCommand.replace(targetCloudStoragePath, LOCAL_PATH_PREFIX);

        runFileTemplate = runFileTemplate.replace(SPARK_DEPENDENT_FILES_LIST_TEMPLATE, dependentFiles.stream()
                .map(path -> '"' + path + '"').collect(Collectors.joining("\n")));

        runFileTemplate = runFileTemplate.replace(SPARK_REMOTE_RUN_COMMAND_TEMPLATE, sparkTargetExecutionCommand);

        runFileTemplate = runFileTemplate.replace(SPARK_LOCAL_RUN_COMMAND_TEMPLATE, sparkExecutionCommandLocal);

        runFileTemplate = runFileTemplate.replace(TARGET_PATH_TEMPLATE, targetCloudStoragePath);

        runFileTemplate = runFileTemplate.replace(HDFS_ACCESS_PROPERTIES_TEMPLATE, cloudCredential.generateHdfsAccessString());

        runFileTemplate = runFileTemplate.replace(HDFS_ACCESS_EXPORTS_TEMPLATE, String.join("\n", cloudCredential.generateAccessExports()));

        return runFileTemplate;
    }

    /**
     * Reads the per-transition user setting "hdfs_target_cloud_storage_base_path". A missing value
     * becomes "" so that the blank check in exportSparkExecutions rejects it.
     */
    private String getCloudStorageTargetPropertyValue(Long transitionId) {
        Object cloudStorageBucketObject = transitionUserSettingProvider.getTransitionUserSettingValue(transitionId, "hdfs_target_cloud_storage_base_path");
        return cloudStorageBucketObject == null ? "" : cloudStorageBucketObject.toString();
    }

    /**
     * Joins the Ansible transition data path with the Spark export sub-path, then resolves path
     * variables from the root directory and the transition id. It is called once for each
     * execution written.
     */
    public String getSparkExportDirPath(Long transitionId) {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transitionId);
        return pathVariableSubstitutor.replace(
                Paths.get(transitionAnsibleData.getPath(), sparkExportProperties.getPath()).toString());
    }
}

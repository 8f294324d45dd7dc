/*
 * Writes one shell script per planned Spark app execution of a transition into a per-transition
 * export directory. exportSparkExecutions loads the executions, the target cluster's Spark
 * versions and the classpath template once. For each execution it picks a target version, derives
 * the file name and writes the template as filled by formatExecutionFile. Filling swaps the
 * spark-submit executable for the chosen version and splits file-valued properties into local
 * paths kept as they are and remote paths mapped to local copy paths. It then substitutes four
 * placeholders: the file mappings, the local file list, the remote command and the local-copy
 * command. With no executions, nothing is loaded or written.
 */
package com.wellerix.migration.cma.master.core.workloads.spark;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.configurations.spark.PlanSparkAppExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SparkAppExecutionExporter {

    @VisibleForTesting
    protected static final String SPARK_REMOTE_RUN_COMMAND_TEMPLATE = "<spark_remote_run_command>";
    @VisibleForTesting
    protected static final String SPARK_LOCAL_RUN_COMMAND_TEMPLATE = "<spark_local_run_command>";
    private static final String FILE_MAPPINGS_TEMPLATE = "<file_mappings>";
    private static final String LOCAL_FILES_LIST_TEMPLATE = "<local_files_list>";
    /**
     * This is written literally into the local command, so the shell expands it when the script
     * runs.
     */
    private static final String CURRENT_DIR_VARIABLE = "$spark_files_local_path";
    private final PlanSparkAppExecutionProvider planSparkAppExecutionProvider;
    private final ApplicationProperties.AnsibleProperties.TransitionAnsibleData transitionAnsibleData;
    private final ScanProperties scanProperties;
    private final ResourceLoader resourceLoader;
    private final ClusterProvider clusterProvider;
    private final TransitionProvider transitionProvider;
    /**
     * Injected by Spring after construction, and used only when building the export directory
     * path.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    public SparkAppExecutionExporter(PlanSparkAppExecutionProvider planSparkAppExecutionProvider,
                                     ApplicationProperties applicationProperties,
                                     ScanProperties scanProperties,
                                     ResourceLoader resourceLoader,
                                     ClusterProvider clusterProvider,
                                     TransitionProvider transitionProvider) {

        this.planSparkAppExecutionProvider = planSparkAppExecutionProvider;
        this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
        this.scanProperties = scanProperties;
        this.resourceLoader = resourceLoader;
        this.clusterProvider = clusterProvider;
        this.transitionProvider = transitionProvider;
    }

    @Transactional
    public void exportSparkExecutions(Long transitionId) {
        List<PlanSparkAppExecution> sparkTransitionAppExecutions = planSparkAppExecutionProvider.getPlanSparkAppExecutionsByTransitionId(transitionId);
        // A null or empty list writes nothing and loads neither the transition, the cluster nor
        // the template.
        if (CollectionUtils.isNotEmpty(sparkTransitionAppExecutions)) {
            Transition transition = transitionProvider.getTransition(transitionId);
            Cluster targetCluster = clusterProvider.getCluster(transition.getTargetServerId(), transition.getTargetClusterId());
            Set<SparkVersionType> targetSparkVersions = targetCluster.getTargetSparkVersions();
            try (InputStream templateStream = resourceLoader.getResource("classpath:run_spark.sh.template").getInputStream()) {
                // The template is read once and shared by every execution; its bytes are decoded
                // with the platform default charset.
                String runFileTemplate = new String(templateStream.readAllBytes());
                // A write failure for one execution is rethrown as IllegalStateException by the
                // helper, so it escapes this catch and stops the remaining executions.
                sparkTransitionAppExecutions.forEach(sparkTransitionAppExecution -> exportSparkAppExecutionShellScript(transitionId, runFileTemplate, sparkTransitionAppExecution, targetSparkVersions));
            } catch (IOException e) {
                throw new IllegalStateException("An error at loading the Spark sh script template: classpath:run_spark.sh.template", e);
            }
        }
    }

    private void exportSparkAppExecutionShellScript(Long transactionId, String runFileTemplate, PlanSparkAppExecution planSparkAppExecution, Set<SparkVersionType> targetSparkVersions) {
        SparkVersionType appTargetSparkVersion;
        // When the target has both Spark 2 and Spark 3 on YARN, each app keeps the version
        // recorded for it. Otherwise the first version the set yields is used, or UNKNOWN when the
        // set is empty.
        if(targetSparkVersions.contains(SparkVersionType.SPARK3_ON_YARN) && targetSparkVersions.contains(SparkVersionType.SPARK2_ON_YARN)) {
            appTargetSparkVersion = planSparkAppExecution.getSparkAppExecution().getCmSparkVersion();
        } else {
            appTargetSparkVersion = targetSparkVersions.stream().findFirst().orElse(SparkVersionType.UNKNOWN);
        }

        // Example with version "3", app names "My App:v2" and execution id 17: the result is
        // "run_3-My_Appv2-17.sh", since the listed characters and path separators are removed and
        // spaces become underscores.
        String appNameFileNameCompliant = planSparkAppExecution.getSparkAppExecution().getAppNames().replaceAll("[:*?\"<>|/\\\\]", "");

        String fileName = "run_%s-%s-%s.sh".formatted(appTargetSparkVersion.version.toLowerCase(),
                                                      appNameFileNameCompliant,
                                                      planSparkAppExecution.getExecutionId()
                                                     ).replace(" ", "_");
        // Scripts go into the transition's export directory. Two executions with the same derived
        // name write the same file, and the later one replaces the earlier.
        String exportFilePath = Path.of(getSparkExportDirPath(transactionId), fileName).toString();

        try {
            // Creates any missing parent directories; FileWriter then truncates an existing file
            // and writes with the platform default charset.
            Files.createDirectories(Path.of(exportFilePath).getParent());
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(exportFilePath))) {
                writer.write(formatExecutionFile(runFileTemplate, planSparkAppExecution, appTargetSparkVersion));
            }
        } catch (IOException e) {
            throw new IllegalStateException(
                "An error occurred during saving spark execution definition for transition %d and path %s to file %s".formatted(
                    transactionId, planSparkAppExecution.getExecutionId(), exportFilePath), e);
        }
    }

    @VisibleForTesting
    protected String formatExecutionFile(String runFileTemplate, PlanSparkAppExecution planSparkAppExecution, SparkVersionType appTargetSparkVersion) {
        String sparkTargetExecutionCommand = planSparkAppExecution.getExecutionCommand();

        // eliminate any spark-submit executables that are specific to different spark version as target
        if(!sparkTargetExecutionCommand.startsWith(appTargetSparkVersion.sparkExecutor)) {
            // Only a leading spark-submit or spark<digit>-submit is swapped. If the executor were
            // "spark3-submit", "spark2-submit --class A" would become "spark3-submit --class A",
            // while a command starting with a full path stays unchanged.
            sparkTargetExecutionCommand = sparkTargetExecutionCommand.replaceFirst("^spark\\d?-submit", appTargetSparkVersion.sparkExecutor);
        }

        Set<PlanSparkAppExecutionProperty> targetProperties = planSparkAppExecution.getPlanSparkAppExecutionProperties();

        // HashMap order decides the order of the mapping lines and of the replacements. A remote
        // value listed twice yields one entry, while local-only files keep duplicates.
        Map<String, String> remotePaths = new HashMap<>();
        List<String> localOnlyFiles = new ArrayList<>();
        // Only properties with a location type and a non-blank value take part.
        targetProperties.stream()
                        .filter(planSparkAppExecutionProperty -> planSparkAppExecutionProperty.getLocationType() != null)
                        .filter(planSparkAppExecutionProperty -> StringUtils.isNotBlank(planSparkAppExecutionProperty.getPropertyValue()))
                        .forEach(planSparkAppExecutionProperty -> {
                            String remotePath = planSparkAppExecutionProperty.getPropertyValue();
                            if (remotePath.startsWith("file:/")
                                || remotePath.startsWith("/")
                            ) {
                                localOnlyFiles.add(remotePath);
                            } else {
                                String localPath = calculateLocalPath(remotePath);
                                remotePaths.put(remotePath, localPath);
                            }
                        }
                       );

        // Built from the version-adjusted command, so both run commands share the executor swap.
        String sparkExecutionCommandLocal = buildLocalExecutionCommand(sparkTargetExecutionCommand, remotePaths);

        StringBuilder fileMappings = new StringBuilder();
        for (Map.Entry<String, String> remotePathEntry : remotePaths.entrySet()) {
            // Each mapping becomes a quoted "remote|local" line ending in a newline.
            fileMappings.append("\"")
                        .append(remotePathEntry.getKey())
                        .append("|")
                        .append(remotePathEntry.getValue())
                        .append("\"")
                        .append("\n");
        }

        // String.replace substitutes every occurrence. The commands go in last, so placeholder
        // text inside a command is not itself replaced.
        runFileTemplate = runFileTemplate.replace(FILE_MAPPINGS_TEMPLATE, fileMappings.toString());
        runFileTemplate = runFileTemplate.replace(LOCAL_FILES_LIST_TEMPLATE, formatFileList(localOnlyFiles));
        runFileTemplate = runFileTemplate.replace(SPARK_REMOTE_RUN_COMMAND_TEMPLATE, sparkTargetExecutionCommand);
        runFileTemplate = runFileTemplate.replace(SPARK_LOCAL_RUN_COMMAND_TEMPLATE, sparkExecutionCommandLocal);

        return runFileTemplate;
    }

    private String formatFileList(List<String> files) {
        if (files.isEmpty()) {
            return "";
        }

        // Paths are quoted and joined by newlines with no trailing newline, unlike the mapping
        // lines.
        return files.stream()
                    .map(path -> "\"" + path + "\"")
                    .collect(Collectors.joining("\n"));
    }

    private String buildLocalExecutionCommand(String originalCommand, Map<String, String> remotePaths) {
        String modifiedCommand = originalCommand;
        for (Map.Entry<String, String> remotePathEntry : remotePaths.entrySet()) {
            // The plan's command single-quotes each value, inside which the shell expands no variable:
            // the variable goes before the quotes, which keep only the copy's path.
            String localPath = remotePathEntry.getValue();
            modifiedCommand = Pattern.compile("'" + Pattern.quote(remotePathEntry.getKey()) + "'|" + Pattern.quote(remotePathEntry.getKey()))
                                     .matcher(modifiedCommand)
                                     .replaceAll(match -> Matcher.quoteReplacement("file:\"" + CURRENT_DIR_VARIABLE + "\""
                                         + (match.group().startsWith("'") ? "'" + localPath + "'" : localPath)));
        }

        return modifiedCommand;
    }

    private String calculateLocalPath(String remotePath) {
        String pathWithoutPrefix = remotePath;

        if (pathWithoutPrefix.startsWith("hdfs://")) {
            pathWithoutPrefix = pathWithoutPrefix.substring("hdfs://".length());
            // Find the first slash after the 'hdfs://' to separate authority from path
            int firstSlash = pathWithoutPrefix.indexOf('/');
            if (firstSlash > 0) {
                String authority = pathWithoutPrefix.substring(0, firstSlash);
                String path = pathWithoutPrefix.substring(firstSlash); // Retains the leading '/'
                authority = authority.replace(':', '_');
                return "/" + authority + path;
            } else {
                return pathWithoutPrefix;
            }
            // Handle S3, ADLS and Ozone paths
        } else if (pathWithoutPrefix.startsWith("s3://")
            || pathWithoutPrefix.startsWith("s3a://")
            || pathWithoutPrefix.startsWith("abfs://")
            || pathWithoutPrefix.startsWith("abfss://")
            || pathWithoutPrefix.startsWith("o3fs://")
            || pathWithoutPrefix.startsWith("ofs://")
        ) {

            int schemeEnd = pathWithoutPrefix.indexOf("://") + 3;
            return "/" + pathWithoutPrefix.substring(schemeEnd);
        }

        // Any other value only gains a leading slash; for example, "lib/x.jar" gives "/lib/x.jar".
        return "/" + pathWithoutPrefix;
    }

    public String getSparkExportDirPath(Long transitionId) {
        // The ansible transition path and the Spark script directory are joined first. Path
        // variables are then filled in by the substitutor built from the CMA home and the
        // transition id.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transitionId);
        return pathVariableSubstitutor.replace(Paths.get(transitionAnsibleData.getPath(),
                                                         scanProperties.getSparkMigration().getSparkScriptFilesDir())
                                                   .toString());
    }
}

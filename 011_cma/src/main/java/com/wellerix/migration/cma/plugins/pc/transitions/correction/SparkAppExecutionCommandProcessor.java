/*
 * Rewrites the Spark application executions scanned for a migration transition so that they run on
 * the target cluster. createSparkTransitionAppExecution loads the executions labeled for the
 * transition and swaps the leading class path of each command for its Spark version's executor. It
 * stores a formatted command built from the properties, then records a transition execution for
 * each one. processSparkAppExecutionProperties loads the labeled properties and drops credential
 * properties that sit before the application file. It maps every remaining value onto the target
 * (master rewrite, cloud-storage prefix for paths, endpoint substitution for plain values),
 * persists the results and has the provider rebuild the commands from them.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionType;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.commons.domain.sources.endpoints.SourceClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.sources.endpoints.SourceClusterEndpointService;
import com.wellerix.migration.cma.commons.domain.targets.TargetService;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.sources.scan.workload.spark.SparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.commons.sources.scan.workload.spark.SparkAppExecutionProvider;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkFormattedAppExecutionProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkTransitionAppExecutionPropertyProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkTransitionAppExecutionProvider;

import jakarta.validation.constraints.NotNull;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkAppExecutionCommandProcessor {
    /**
     * Property names returned unchanged by processProperty and their matching sets are fixed here:
     * "conf" is never rewritten, "principal" and "keytab" are removed only when placed before
     * app_file.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SparkAppExecutionCommandProcessor.class);
    private static final String HDFS_FILE_PREFIX = "hdfs:";
    private static final String NODE_FILE_PREFIX = "file:";
    private static final List<String> SKIP_PROPERTIES_PROCESSING = List.of("conf");
    private static final List<String> REMOVE_SPARK_PROPERTIES = List.of("principal", "keytab");
    private static final Pattern HDFS_FILE_PATTERN = Pattern.compile("^hdfs:\\/\\/(([^\\/:]+)(:\\d+)?)?(\\/.*)$");
    private static final String SPARK_PROPERTY_MASTER = "master";

    private final SparkAppExecutionProvider sparkAppExecutionProvider;
    private final SparkFormattedAppExecutionProvider sparkFormattedAppExecutionProvider;
    private final SparkTransitionAppExecutionProvider sparkTransitionAppExecutionProvider;
    private final SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider;
    private final SparkTransitionAppExecutionPropertyProvider sparkTransitionAppExecutionPropertyProvider;
    private final SourceClusterEndpointService sourceClusterEndpointService;
    private final TargetClusterEndpointService targetClusterEndpointService;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final TargetClusterProvider targetClusterProvider;

    public SparkAppExecutionCommandProcessor(
            SparkAppExecutionProvider sparkAppExecutionProvider,
            SparkFormattedAppExecutionProvider sparkFormattedAppExecutionProvider,
            SparkTransitionAppExecutionProvider sparkTransitionAppExecutionProvider,
            SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider,
            SparkTransitionAppExecutionPropertyProvider sparkTransitionAppExecutionPropertyProvider,
            SourceClusterEndpointService sourceClusterEndpointService,
            TargetClusterEndpointService targetClusterEndpointService,
            TransitionUserSettingProvider transitionUserSettingProvider,
            TargetClusterProvider targetClusterProvider) {
        this.sparkAppExecutionProvider = sparkAppExecutionProvider;
        this.sparkFormattedAppExecutionProvider = sparkFormattedAppExecutionProvider;
        this.sparkTransitionAppExecutionProvider = sparkTransitionAppExecutionProvider;
        this.sparkAppExecutionPropertyProvider = sparkAppExecutionPropertyProvider;
        this.sparkTransitionAppExecutionPropertyProvider = sparkTransitionAppExecutionPropertyProvider;
        this.sourceClusterEndpointService = sourceClusterEndpointService;
        this.targetClusterEndpointService = targetClusterEndpointService;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.targetClusterProvider = targetClusterProvider;
    }

    @Transactional
    public void createSparkTransitionAppExecution(Transition transition) {
        List<SparkAppExecution> sparkAppExecutions = sparkAppExecutionProvider.searchLabeledForTransition(transition.getId());
        sparkAppExecutions.forEach(sparkAppExecution -> {
            String executionCommand = sparkAppExecution.getExecutionCommand();

            // The command is expected to begin with this type's class path, because the substring
            // below cuts exactly getClassPath().length() characters from its start and keeps the
            // rest, including any leading space.
            SparkAppExecutionType executionType = SparkAppExecutionType.getSparkAppExecutionType(executionCommand);
            //fill Spark App Execution Properties for Application Master executions
            if (executionType.equals(SparkAppExecutionType.APPLICATION_MASTER)) {
                // This runs before the property list is read below, so anything it records for
                // this execution can appear in the formatted command.
                sparkAppExecutionPropertyProvider.processApplicationMasterSparkAppExecutionProperties(sparkAppExecution);
            }

            //Replace application class with the Spark executor of the execution's Spark version
            sparkAppExecution.setExecutionCommand(
                    sparkAppExecution.getCmSparkVersion().sparkExecutor
                            + executionCommand.substring(executionType.getClassPath().length())
            );

            //Get the execution command based on the spark properties
            List<SparkAppExecutionUtil.SparkProperty> properties = sparkAppExecution.getSparkAppExecutionProperties()
                    .stream()
                    .map(p -> SparkAppExecutionUtil.SparkProperty.builder()
                            .name(p.getPropertyName())
                            .value(p.getPropertyValue())
                            .sequenceId(Integer.parseInt(p.getSequenceId()))
                            .build())
                    .collect(Collectors.toList());
            // The formatted command is built from the command as it was read at the top of the
            // loop, together with properties ordered by sequence id; Integer.parseInt above throws
            // NumberFormatException for a non-numeric sequence id and rolls back the transaction.
            String formattedCommand = SparkAppExecutionUtil.getExecutionCommandFromProperties(executionCommand, properties);
            sparkFormattedAppExecutionProvider.createFormattedSparkAppExecution(sparkAppExecution, formattedCommand);
        });

        // A second pass, run only after every formatted execution has been stored; each execution
        // passed here already carries the executor-prefixed command set in the first loop.
        sparkAppExecutions.forEach(sparkAppExecution -> sparkTransitionAppExecutionProvider
                .createTransitionAppExecution(transition.getId(), sparkAppExecution)
        );

    }

    @Transactional
    public void processSparkAppExecutionProperties(Transition transition) {

        // Throws IllegalStateException when no labeled property of the transition is an app_file,
        // before any endpoint or target lookup is made.
        List<SparkAppExecutionProperty> sparkAppExecutionProperties = filterSparkProperties(
                sparkAppExecutionPropertyProvider.searchLabeledForTransition(transition.getId())
        );
        // This list is sorted in place below, so the service must return a mutable list; longest
        // values go first so that for source values "nn1:8020" and "nn1" the longer one is
        // replaced whole instead of becoming "<target>:8020".
        List<SourceClusterEndpoint> sourceEndpoints = sourceClusterEndpointService
                .getEndpointsBySource(transition.getSourceServerId(), transition.getSourceClusterId());
        List<TargetClusterEndpoint> targetEndpoints = targetClusterEndpointService
                .getEndpointsByTarget(transition.getTargetServerId(), transition.getTargetClusterId());
        // Only the service types are used, to decide whether the master property becomes "yarn".
        List<TargetService> targetServices = targetClusterProvider.getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId()).getServices();

        //Process source endpoints with the biggest sizes first.
        sourceEndpoints.sort(Comparator.comparingInt((SourceClusterEndpoint e) -> e.getValue().length()).reversed());

        // A missing setting yields an empty string, so paths are concatenated without a prefix
        // rather than with the text "null".
        String targetCloudStorage = getTargetCloudStorage(transition.getId());
        String targetSparkRemotePath = getTargetSparkRemotePath(transition.getId());
        // Keyed by the property objects themselves: toMap throws IllegalStateException if two of
        // them are equal and NullPointerException if processProperty returns null for any value.
        Map<SparkAppExecutionProperty, String> processedProperties = sparkAppExecutionProperties.stream()
                .map(p -> Map.entry(p, processProperty(p.getPropertyName(), p.getPropertyValue(), p.getLocationType(),
                        targetCloudStorage, targetSparkRemotePath,
                        sourceEndpoints, targetEndpoints, targetServices)))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        sparkTransitionAppExecutionPropertyProvider.createTransitionProperties(transition, processedProperties);
        //Build execution command from properties
        sparkTransitionAppExecutionPropertyProvider.initTransitionExecutionCommandsFromProperties(transition.getId());
    }

    /**
     * Removes the keytab and principal properties that appear before the application file of the
     * same execution. Arguments after the application file belong to the application and are kept.
     */
    private List<SparkAppExecutionProperty> filterSparkProperties(List<SparkAppExecutionProperty> sparkAppExecutionProperties){
        // The sequence id of app_file, per execution. It throws if no app_file is present or its
        // id is not numeric.
        Map<String, Integer> appIndexByExecutionId = sparkAppExecutionProperties.stream()
                .filter(p -> "app_file".equals(p.getPropertyName()))
                .collect(Collectors.toMap(SparkAppExecutionProperty::getExecutionId, p -> Integer.parseInt(p.getSequenceId()), (a, b) -> a));
        // The map is empty only when no execution has an app_file; an execution that lacks one
        // does not throw here and keeps its principal and keytab properties because of the
        // containsKey check below.
        if (appIndexByExecutionId.isEmpty()) {
            throw new IllegalStateException("Missing app-name");
        }

        // Example: with app_file at sequence 5 in one execution, principal at 2 is removed while
        // keytab at 7 stays as an application argument.
        List<SparkAppExecutionProperty> toBeRemoved = sparkAppExecutionProperties.stream()
                .filter(p ->
                                REMOVE_SPARK_PROPERTIES.contains(p.getPropertyName())
                                        && appIndexByExecutionId.containsKey(p.getExecutionId())
                                        && Integer.parseInt(p.getSequenceId()) < appIndexByExecutionId.get(p.getExecutionId())
                )
                .toList();
        // Mutates and returns the caller's list, so it must support removal; removeAll matches by
        // equals.
        sparkAppExecutionProperties.removeAll(toBeRemoved);
        return sparkAppExecutionProperties;
    }

    /**
     * Checks run in a fixed order: "conf" returns unchanged, a "master" value is handled next, and
     * every other property is routed by whether it has a location type.
     */
    private String processProperty(String propertyName, String originalValue, SparkAppLocationType locationType,
                                   String targetCloudStorage, String targetSparkRemotePath,
                                   List<SourceClusterEndpoint> sourceEndpoints, List<TargetClusterEndpoint> targetEndpoints,
                                   List<TargetService> targetServices) {
        if (SKIP_PROPERTIES_PROCESSING.contains(propertyName)) {
            return originalValue;
        }

        // A master value that is not k8s and whose target has no YARN service is not returned
        // here; it falls through to the path or non-path handling below.
        if (SPARK_PROPERTY_MASTER.equals(propertyName)) {
            //We don't migrate K8 jobs
            if (originalValue.toLowerCase().startsWith("k8s://")) {
                return originalValue;
            }
            // The service type is compared ignoring case, so "yarn" and "YARN" both qualify.
            if (targetServices.stream().anyMatch(service -> "YARN".equalsIgnoreCase(service.getServiceType()))) {
                return "yarn";
            }
        }
        //Properties with a location type are paths and are processed differently
        if (locationType == null) {
            return processNotPathProperty(originalValue, sourceEndpoints, targetEndpoints);
        }

        return processPathProperty(originalValue, locationType, targetCloudStorage, targetSparkRemotePath);
    }

    private String processPathProperty(String originalPath, @NotNull SparkAppLocationType locationType,
                                       String targetCloudStorage, String targetSparkRemotePath) {
        // The only caller passes a non-null location type; a null value would make this switch
        // throw NullPointerException.
        switch (locationType) {
            //The code supports both hdfs or not in path for HDFS property
            case HDFS:
                if (originalPath.startsWith(HDFS_FILE_PREFIX)) {
                    Matcher hdfsFilePathMatcher = HDFS_FILE_PATTERN.matcher(originalPath);
                    if (hdfsFilePathMatcher.matches()) {
                        originalPath = hdfsFilePathMatcher.group(4);
                    } else {
                        throw new IllegalStateException("HDFS path cannot be parsed: " + originalPath);
                    }
                }
                return targetCloudStorage + originalPath;
            case NODE:
                // Only the five characters "file:" are cut, so "file:/opt/a.jar" gives
                // "/opt/a.jar", which is then placed after both the cloud storage base and the
                // Spark target directory.
                if (originalPath.startsWith(NODE_FILE_PREFIX)) {
                    originalPath = originalPath.substring(NODE_FILE_PREFIX.length());
                }
                return targetCloudStorage + targetSparkRemotePath + originalPath;
            default:
                // Location types other than HDFS and NODE keep their original value.
                return originalPath;
        }
    }

    private String processNotPathProperty(String originalValue,
                                          List<SourceClusterEndpoint> sourceEndpoints, List<TargetClusterEndpoint> targetEndpoints) {
        // Replacements build on each other: the text changed by one source endpoint is what later,
        // shorter source values are searched in, so a target value containing a later source value
        // is replaced again.
        for (var sourceClusterEndpoint : sourceEndpoints) {
            // Target endpoints are paired with the source endpoint by name, ignoring case; all
            // their values are pooled in list order.
            List<String> targetEndpointValues =
                    targetEndpoints.stream()
                            .filter(targetClusterEndpoint -> targetClusterEndpoint.getName().equalsIgnoreCase(sourceClusterEndpoint.getName()))
                            .flatMap(targetClusterEndpoint -> targetClusterEndpoint.getEndpointValues().stream())
                            .collect(Collectors.toList());

            if (targetEndpointValues.isEmpty()) {
                // A source endpoint with no same-named target endpoint leaves its value untouched.
                continue;
            }

            String sourceEndpointValue = sourceClusterEndpoint.getValue();
            if (originalValue.contains(sourceEndpointValue)) {
                //Pick a target endpoint value by the source endpoint's order id
                String targetEndpointValue = targetEndpointValues.get(sourceClusterEndpoint.getOrderId().intValue() % targetEndpointValues.size());
                //replace every occurrence of the sourceEndpoint string
                originalValue = originalValue.replace(sourceEndpointValue, targetEndpointValue);
            }
        }

        return originalValue;
    }

    /**
     * Reads the per-transition user setting for the cloud storage base path; any non-null object
     * is turned into text with toString.
     */
    private String getTargetCloudStorage(Long transitionId) {
        Object cloudStorageBucketObject = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId, "hdfs_target_cloud_storage_base_path");
        return cloudStorageBucketObject == null ? "" : cloudStorageBucketObject.toString();
    }

    /**
     * Reads the per-transition Spark target directory setting, which is placed between the cloud
     * storage base and a node-local path.
     */
    private String getTargetSparkRemotePath(Long transitionId) {
        Object cloudStorageBucketObject = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId, "spark.hdfs_target_dir");
        return cloudStorageBucketObject == null ? "" : cloudStorageBucketObject.toString();
    }
}

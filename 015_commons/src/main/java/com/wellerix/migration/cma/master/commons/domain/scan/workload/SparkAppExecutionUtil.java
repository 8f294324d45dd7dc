/*
 * Turns recorded spark-submit properties into two outputs: a multi-line shell command rebuilt in
 * sequence order, and one curl command per execution that posts a Livy batch JSON body. For Livy,
 * properties are sorted by numeric sequence id and split at the app_file property. Properties
 * before it become Spark conf entries or extra top-level JSON fields, and those after it become
 * application arguments. Separate helpers turn a property value into a remote file location and
 * test whether a property refers to a file. Shell values are single-quoted, with embedded quotes
 * escaped.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.model.RemoteFileLocation;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.google.common.base.CaseFormat;

import jakarta.persistence.Transient;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;

public class SparkAppExecutionUtil {

    public static final String SPARK2_SUBMIT_COMMAND = "spark-submit";
    public static final String SPARK3_SUBMIT_COMMAND = "spark3-submit";

    /**
     * Repeated occurrences of these option names are merged into one comma-joined value when the
     * shell command is rebuilt.
     */
    public static final Set<String> COMMA_SEPARATED_PROPERTIES = Set.of("jars", "py-files", "files", "archives");

    public static final String SPARK_APP_FILE_PROPERTY_NAME = "app_file";

    public static final String SPARK_JAR_PROPERTY_NAME = "jar";

    public static final Set<String> FILE_PROPERTIES = Set.of(SPARK_APP_FILE_PROPERTY_NAME, SPARK_JAR_PROPERTY_NAME);

    /**
     * The placeholders are filled by StringSubstitutor; extra_params carries its own leading comma
     * and is empty when there are no extra fields.
     */
    private static final String CURL_BATCH_SESSION_BODY = """
                {
                   "name": "${curl_command_name}",
                   "file": "${curl_app_url}",
                   "args": [${curl_app_params}],
                   "conf": {${curl_spark_params}}${extra_params}
                }""";


    /**
     * curl_batch_session_body receives the JSON body already wrapped in single quotes for the
     * shell.
     */
    private static final String CURL_BATCH_SESSION_API =
            """
                    curl -L -s -u ${workload_user} -p ${livy_url}/batches -X POST -H "Content-Type: application/json" --data-binary ${curl_batch_session_body}
                    """;

    private static final String CURL_JSON_PARAM = "\"%s\": \"%s\"";
    /**
     * Placed before each extra top-level field, so the field follows the conf entry on a new
     * indented line.
     */
    private static final String CURL_TAB_EXTRA_PARAM = ",\n   ";

    private SparkAppExecutionUtil() {
        // utility class
    }

    /**
     * One command-line token: option or positional name, its value, and its position in the
     * original command.
     */
    @Getter
    @Builder
    public static class SparkProperty {
        private final String name;
        private final String value;
        private final int sequenceId;
    }

    /**
     * Returns "" for null properties; otherwise returns the program name followed by one option
     * per line, each line ending with a backslash continuation.
     */
    public static String getExecutionCommandFromProperties(String sparkExecutionCommand, List<SparkProperty> properties) {
        if (properties != null) {
            // Keeps only the first space- or tab-separated token of the original command, e.g.
            // "spark-submit".
            String sparkSubmitApp = sparkExecutionCommand.trim().split("[ \t]")[0];
            return sparkSubmitApp + " \\\n" +
                    properties.stream()
                            .sorted(Comparator.comparing(SparkProperty::getSequenceId))
                            .collect(
                                    Collectors.groupingBy(sparkProperty -> COMMA_SEPARATED_PROPERTIES.contains(sparkProperty.getName()) ?
                                                    sparkProperty.getName() : sparkProperty.getSequenceId(),
                                            Collectors.collectingAndThen(
                                                    Collectors.toList(),
                                                    list -> {
                                                        // The group lists keep the sorted stream order, so
                                                        // the first element holds the lowest sequence id and
                                                        // supplies the merged entry's name and position.
                                                        String name = list.get(0).getName();
                                                        int sequenceId = list.get(0).getSequenceId();
                                                        String combinedValue = list.stream()
                                                                .sorted(Comparator.comparing(SparkProperty::getSequenceId))
                                                                .map(SparkProperty::getValue)
                                                                .collect(Collectors.joining(","));
                                                        return SparkProperty.builder().name(name).value(combinedValue).sequenceId(sequenceId).build();
                                                    }
                                            )
                                    )
                            ).values()
                            .stream()
                            .sorted(Comparator.comparing(SparkProperty::getSequenceId))
                            .map(SparkAppExecutionUtil::propertyToParameter)
                            .collect(Collectors.joining(" \\\n"));
        }
        return "";
    }

    /**
     * A name in parentheses is unwrapped, so "(v)" with "x" gives "-v 'x'". Positional names
     * (starting with "parameter", or app_file) give only the quoted value. Any other name gets one
     * dash if it is a single letter and two dashes otherwise.
     */
    private static String propertyToParameter(SparkProperty prop) {
        if (prop.getName().startsWith("(") && prop.getName().endsWith(")")) {
            String paramName = prop.getName().substring(1, prop.getName().length() - 1);
            String dashPrefix = paramName.length() == 1 ? "-" : "--";
            return dashPrefix + paramName + " " + quoteForShell(prop.getValue());
        }

        if (prop.getName().startsWith("parameter") || prop.getName().equals(SPARK_APP_FILE_PROPERTY_NAME)) {
            return quoteForShell(prop.getValue());
        }

        String dashPrefix = prop.getName().length() == 1 ? "-" : "--";
        return dashPrefix + prop.getName() + " " + quoteForShell(prop.getValue());
    }

    private static String quoteForShell(String value) {
        // Ends the quoted string, adds an escaped quote and reopens, so it's becomes 'it'\''s'; an
        // empty or null value gives "".
        return StringUtils.isNotEmpty(value) ? "'" + value.replace("'", "'\\''") + "'" : "";
    }

    /**
     * Wraps the value in the given character and backslash-escapes any copy inside it: with '"',
     * a"b becomes "a\"b". An empty or null value gives "".
     */
    public static String escapePropertyValue(String value, Character toEscape) {
        return StringUtils.isNotEmpty(value) ? toEscape + value.replace(toEscape.toString(), "\\" + toEscape) + toEscape : "";
    }


    @Transient
    public static RemoteFileLocation getPropertyValueAsFileLocation(SparkAppExecutionProperty property) {
        if (property == null) {
            return null;
        }

        String propertyValue = property.getPropertyValue();
        // remove property name
        int index = propertyValue.indexOf('=');
        // Uses index > 0, so a value that starts with '=' keeps it.
        if (index > 0) {
            propertyValue = propertyValue.substring(index + 1);
        }

        String withNoPrefix = propertyValue.replaceAll("^.*:/{1,2}", "/");

        String serverUrl = null;
        if (propertyValue.toLowerCase().startsWith("hdfs://")) {
            // extract server
            int pathStart = withNoPrefix.indexOf('/', 1);

            serverUrl = withNoPrefix.substring(1, pathStart);
            withNoPrefix = withNoPrefix.substring(pathStart);
        }

        withNoPrefix = Path.of(withNoPrefix).normalize().toString();

        return new RemoteFileLocation(withNoPrefix, serverUrl);
    }

    /**
     * Returns one curl command per execution, keyed by "appNames (executionId)"; executions
     * producing the same key overwrite each other in the map.
     */
    public static Map<String, String> getExecutionLivyInstruction(List<PlanSparkAppExecution> transitionExecutions, String livyEndpoint, String workloadUser, boolean livyAllowCustomClasspath) {
        Map<String, String> curls = new HashMap<>();
        transitionExecutions.forEach(
                sparkTransitionAppExecution -> {
                    Map<String, String> substitutionData = new HashMap<>();
                    String newAppName = String.format("%s (%s)",
                            sparkTransitionAppExecution.getSparkAppExecution().getAppNames(),
                            sparkTransitionAppExecution.getSparkAppExecution().getExecutionId());
                    substitutionData.put("curl_command_name", newAppName);


                    List<PlanSparkAppExecutionProperty> sortedProperties = getSortedProperties(sparkTransitionAppExecution);
                    // This is the app_file's sequence id; later filters compare other sequence ids
                    // against it to split Spark options from application arguments.
                    int appParamIndex = getAppFileParamIndex(sortedProperties, sparkTransitionAppExecution.getExecutionId());
                    // Reads the list element whose position equals app_file's sequence id, so the
                    // URL comes from that position in the sorted list.
                    substitutionData.put("curl_app_url", sortedProperties.get(appParamIndex).getPropertyValue());
                    substitutionData.put("curl_spark_params", getSparkParams(sortedProperties, appParamIndex, livyAllowCustomClasspath));
                    substitutionData.put("curl_app_params", getAppParams(sortedProperties, appParamIndex));

                    substitutionData.put("extra_params", getExtraParams(sortedProperties, appParamIndex));
                    // The body is substituted before workload_user and livy_url are added, because
                    // the API template needs the finished, shell-quoted body.
                    substitutionData.put("curl_batch_session_body",
                            quoteForShell(StringSubstitutor.replace(CURL_BATCH_SESSION_BODY, substitutionData)));

                    substitutionData.put("workload_user", workloadUser);
                    substitutionData.put("livy_url", livyEndpoint);
                    curls.put(newAppName, StringSubstitutor.replace(CURL_BATCH_SESSION_API, substitutionData));
                });
        return curls;
    }

    /**
     * Sequence ids are strings, so they are compared as integers to place "10" after "9"; a
     * non-numeric id throws NumberFormatException.
     */
    private static List<PlanSparkAppExecutionProperty> getSortedProperties(PlanSparkAppExecution sparkTransitionAppExecution) {
        return sparkTransitionAppExecution
                .getPlanSparkAppExecutionProperties()
                .stream()
                .sorted(Comparator.comparing(PlanSparkAppExecutionProperty::getSequenceId,
                        Comparator.comparingInt(Integer::parseInt)))
                .toList();
    }


    /**
     * Takes the first app_file property in sorted order; an execution without one throws
     * IllegalStateException.
     */
    private static int getAppFileParamIndex(List<PlanSparkAppExecutionProperty> properties, String executionId) {
        return Integer.parseInt(
                properties.stream()
                        .filter(p -> SPARK_APP_FILE_PROPERTY_NAME.equals(p.getPropertyName()))
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("No app found in execution:" + executionId))
                        .getSequenceId());
    }

    /**
     * Builds the Livy conf map entries from properties before the app file; deploy-mode is
     * included only when custom classpath is allowed, and master maps to spark.master.
     */
    private static String getSparkParams(List<PlanSparkAppExecutionProperty> properties, int appParamIndex, boolean livyAllowCustomClasspath) {
        List<String> confValue = new ArrayList<>();
        for (PlanSparkAppExecutionProperty property : properties.stream().filter(p -> Integer.parseInt(p.getSequenceId()) < appParamIndex).toList()) {
            switch (property.getPropertyName()) {
                case "deploy-mode" -> {
                    if (livyAllowCustomClasspath) {
                        confValue.add(String.format(CURL_JSON_PARAM, "spark.submit.deployMode", property.getPropertyValue()));
                    }
                }
                case "master" -> confValue.add(String.format(CURL_JSON_PARAM, "spark.master", property.getPropertyValue()));
                case "c", "conf" -> {
                    // split on the first '=' only, so values may contain '='
                    String[] values = property.getPropertyValue().split("=", 2);
                    if ("spark.submit.proxyUser.allowCustomClasspathInClusterMode".equals(values[0].trim()) && !livyAllowCustomClasspath) {
                        // continue skips to the next property, so this conf key is left out of the
                        // body when custom classpath is not allowed.
                        continue;
                    }
                    confValue.add(String.format(CURL_JSON_PARAM, values[0].trim(), values.length > 1 ? values[1].trim() : ""));
                }
                // Other option names are written as top-level fields by getExtraParams.
                default -> {
                }
            }
        }
        return String.join(", ", confValue);
    }

    /**
     * Each property after the app file becomes one JSON string made of its flag and its value. For
     * example, "(v)" with "x" gives "-v x", and a positional "parameter1" with "in.txt" gives
     * "in.txt" once trim removes the leading space.
     */
    private static String getAppParams(List<PlanSparkAppExecutionProperty> properties, int appParamIndex) {
        return properties.stream()
                .filter(p -> Integer.parseInt(p.getSequenceId()) > appParamIndex)
                .map(p -> '\"' + StringEscapeUtils.escapeJson((getParamName(p.getPropertyName()) + " " + p.getPropertyValue()).trim()) + '\"')
                .collect(Collectors.joining(","));

    }

    /**
     * Each pre-app option other than conf, master, deploy-mode and class becomes a camelCase
     * top-level field. For example, "driver-memory" "4g" gives "driverMemory": "4g", and "jars"
     * "a.jar, b.jar" gives "jars": ["a.jar", "b.jar"].
     */
    private static String getExtraParams(List<PlanSparkAppExecutionProperty> properties, int appParamIndex) {
        StringBuilder extraProperties = new StringBuilder();
        properties.stream()
                .filter(p -> Integer.parseInt(p.getSequenceId()) < appParamIndex && !List.of("c", "conf", "master", "deploy-mode", "class").contains(p.getPropertyName()))
                .forEach(
                        p -> {
                            String paramName = CaseFormat.LOWER_HYPHEN.to(CaseFormat.LOWER_CAMEL, p.getPropertyName());
                            // Strips one surrounding pair of double quotes, removes spaces after
                            // commas, then splits on commas, so a single value stays a plain
                            // string.
                            String[] paramValues = p.getPropertyValue().trim().replaceAll("\"$", "").replaceAll("^\"", "").replaceAll(",[ \t]+", ",").split(",");
                            String paramValue = paramValues.length > 1 ?
                                    "[\"" + String.join("\", \"", paramValues) + "\"]" :
                                    "\"" + paramValues[0] + "\"";
                            // paramValue is already quoted or a JSON array
                            extraProperties.append(CURL_TAB_EXTRA_PARAM).append(String.format("\"%s\": %s", paramName, paramValue));
                        });
        // class is excluded above and added last as className; only its first occurrence before
        // the app file is used.
        properties.stream()
                .filter(p -> Integer.parseInt(p.getSequenceId()) < appParamIndex && "class".equals(p.getPropertyName().trim()))
                .findFirst()
                .ifPresent(
                        sparkTransitionAppExecutionProperty -> extraProperties.append(CURL_TAB_EXTRA_PARAM).append(String.format(CURL_JSON_PARAM, "className", sparkTransitionAppExecutionProperty.getPropertyValue()))
                );
        return extraProperties.toString();
    }

    /**
     * Returns only the flag part, using the same dash rules as propertyToParameter; positional
     * "parameter" names and "()" give "".
     */
    private static String getParamName(String name) {
        if (name.startsWith("(") && name.endsWith(")")) {
            name = name.substring(1, name.length() - 1);
        } else if (name.startsWith("parameter")) {
            name = "";
        }
        return switch (name.length()) {
            case 0 -> "";
            case 1 -> "-" + name;
            default -> "--" + name;
        };
    }

    /**
     * A null property throws. A property without a location type is never a file. Otherwise it
     * counts as a file if it is named app_file or jar, or if FileUtils recognizes its value as a
     * file path.
     */
    public static boolean isFileProperty(SparkAppExecutionProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("Property cannot be null");
        }

        if (property.getLocationType() == null) {
            return false;
        }

        return FILE_PROPERTIES.contains(property.getPropertyName()) ||
                FileUtils.isFilePath(property.getPropertyValue());
    }

}

/*
 * Turns ordered Spark property lists into shell command text: a multi-line spark-submit style
 * command, and one curl command per execution that posts a Livy batch request.
 * getExecutionCommandFromProperties keeps the executable from an existing command and appends each
 * property as a flag or a bare value in sequence order. getExecutionLivyInstruction sorts each
 * execution's properties by numeric sequence id and locates the app_file entry. Properties before
 * that entry become Spark conf and extra batch fields, and properties after it become application
 * arguments; these fill a JSON body template, which is shell-quoted into a curl template.
 * getPropertyValueAsFileLocation separately parses a property value into a path and an optional
 * HDFS server.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.wellerix.migration.cma.commons.model.RemoteFileLocation;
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
     * Options whose repeated occurrences are merged into a single comma-joined value instead of
     * being emitted once per occurrence.
     */
    public static final Set<String> COMMA_SEPARATED_PROPERTIES = Set.of("jars", "py-files", "files", "archives");

    /**
     * Property name of the application file; sequence ids below it are Spark options and ids above
     * it are application arguments.
     */
    public static final String SPARK_APP_FILE_PROPERTY_NAME = "app_file";

    /**
     * Livy batch body; each placeholder is filled by StringSubstitutor, and extra_params must
     * carry its own leading comma because it sits directly after the conf object.
     */
    private static final String CURL_BATCH_SESSION_BODY = """
            {
               "name": "${curl_command_name}",
               "file": "${curl_app_url}",
               "args": [${curl_app_params}],
               "conf": {${curl_spark_params}}${extra_params}
            }""";

    /**
     * The text block's trailing backslash drops its final newline, and the appended '\n' makes
     * each command end with exactly one line break.
     */
    private static final String CURL_BATCH_SESSION_API = """
            curl -L -s -u ${workload_user} -p ${livy_url}/batches -X POST -H "Content-Type: application/json" --data-binary ${curl_batch_session_body}\
            """ + '\n';

    private static final String CURL_JSON_PARAM = "\"%s\": \"%s\"";

    /**
     * Separator placed before every extra field: a comma, a newline and three spaces, matching the
     * indentation of the body template.
     */
    private static final String CURL_TAB_EXTRA_PARAM = ",\n   ";

    @Builder
    @Getter
    public static class SparkProperty {

        private final String name;

        private final String value;

        private final int sequenceId;
    }

    /**
     * Returns "" when properties is null; otherwise each property is rendered as one continuation
     * line of a shell command.
     */
    public static String getExecutionCommandFromProperties(String sparkExecutionCommand,
        List<SparkProperty> properties) {
        if (properties != null) {
            // Only the executable is kept, e.g. "spark3-submit --master yarn" trimmed and split on
            // space or tab gives "spark3-submit".
            String sparkSubmitApp = sparkExecutionCommand.trim().split("[ \t]")[0];
            // Grouping key is the name for jars, py-files, files and archives, so all their
            // occurrences merge, and the sequence id otherwise, so every other property stays on
            // its own line.
            return sparkSubmitApp + " \\" + "\n"
                + properties.stream()
                    .sorted(Comparator.comparing(SparkProperty::getSequenceId))
                    .collect(Collectors.groupingBy(
                        sparkProperty -> COMMA_SEPARATED_PROPERTIES.contains(sparkProperty.getName())
                            ? sparkProperty.getName()
                            : sparkProperty.getSequenceId(),
                        Collectors.collectingAndThen(Collectors.toList(), list -> {
                            // The group list keeps the sorted order, so the merged property takes
                            // the lowest sequence id, e.g. jars "a.jar" at 2 and "b.jar" at 5
                            // become jars "a.jar,b.jar" at position 2.
                            String name = list.get(0).getName();
                            int sequenceId = list.get(0).getSequenceId();
                            String combinedValue = list.stream()
                                .sorted(Comparator.comparing(SparkProperty::getSequenceId))
                                .map(SparkProperty::getValue)
                                .collect(Collectors.joining(","));
                            return SparkProperty.builder().name(name).value(combinedValue).sequenceId(sequenceId)
                                .build();
                        })))
                    .values()
                    .stream()
                    .sorted(Comparator.comparing(SparkProperty::getSequenceId))
                    .map(prop -> {
                        // Parenthesised names lose their parentheses and get one dash for a single
                        // letter, e.g. "(v)" with value x becomes -v "x".
                        if (prop.getName().startsWith("(") && prop.getName().endsWith(")")) {
                            String paramName = prop.getName().substring(1, prop.getName().length() - 1);
                            String dashPrefix = paramName.length() == 1 ? "-" : "--";
                            return dashPrefix + paramName + " " + escapePropertyValue(prop.getValue(), '"');
                        } else if (prop.getName().startsWith("parameter")
                            || prop.getName().equals(SPARK_APP_FILE_PROPERTY_NAME)) {
                            // Unnamed parameters and the application file are emitted as a bare
                            // quoted value with no flag.
                            return escapePropertyValue(prop.getValue(), '"');
                        } else {
                            // Any other name gets a flag, e.g. "c" becomes -c and "master" becomes
                            // --master.
                            String dashPrefix = prop.getName().length() == 1 ? "-" : "--";
                            return dashPrefix + prop.getName() + " " + escapePropertyValue(prop.getValue(), '"');
                        }
                    })
                    .collect(Collectors.joining(" \\" + "\n"));
        }
        return "";
    }

    /**
     * Wraps the value in toEscape and backslash-escapes that character inside it, e.g. a"b with
     * '"' gives "a\"b"; null or empty yields "" rather than an empty quoted pair.
     */
    public static String escapePropertyValue(String value, Character toEscape) {
        return StringUtils.isNotEmpty(value)
            ? (toEscape + value.replace(toEscape.toString(), "\\" + toEscape) + toEscape) : "";
    }

    @Transient
    public static RemoteFileLocation getPropertyValueAsFileLocation(SparkAppExecutionProperty property) {
        // A null property yields a null location.
        if (property == null) {
            return null;
        }
        String propertyValue = property.getPropertyValue();
        int index = propertyValue.indexOf('=');
        if (index > 0) {
            propertyValue = propertyValue.substring(index + 1);
        }
        String withNoPrefix = propertyValue.replaceAll("^.*:/{1,2}", "/");
        String serverUrl = null;
        // For HDFS the first segment is the server, so "/nn:8020/a/b.jar" yields server "nn:8020"
        // and path "/a/b.jar"; a URL with no path after the server makes indexOf return -1 and
        // substring throw.
        if (propertyValue.toLowerCase().startsWith("hdfs://")) {
            int pathStart = withNoPrefix.indexOf('/', 1);
            serverUrl = withNoPrefix.substring(1, pathStart);
            withNoPrefix = withNoPrefix.substring(pathStart);
        }
        // Normalising collapses "." and ".." segments and repeated slashes.
        withNoPrefix = Path.of(withNoPrefix).normalize().toString();
        return new RemoteFileLocation(withNoPrefix, serverUrl);
    }

    /**
     * Returns one curl command per execution, keyed by "appNames (executionId)"; executions that
     * produce the same key overwrite each other in the HashMap.
     */
    public static Map<String, String> getExecutionLivyInstruction(
        List<SparkTransitionAppExecution> transitionExecutions, String livyEndpoint, String workloadUser,
        boolean livyAllowCustomClasspath) {
        Map<String, String> curls = new HashMap<>();
        transitionExecutions.forEach(sparkTransitionAppExecution -> {
            Map<String, String> substitutionData = new HashMap<>();
            String newAppName = "%s (%s)".formatted(
                sparkTransitionAppExecution.getSparkAppExecution().getAppNames(),
                sparkTransitionAppExecution.getSparkAppExecution().getExecutionId());
            substitutionData.put("curl_command_name", newAppName);
            List<SparkTransitionAppExecutionProperty> sortedProperties = getSortedProperties(
                sparkTransitionAppExecution);
            // Throws IllegalStateException when the execution has no app_file property.
            int appParamIndex = getAppFileParamIndex(sortedProperties,
                sparkTransitionAppExecution.getExecutionId());
            // The app_file sequence id is used directly as an index into the sorted list.
            substitutionData.put("curl_app_url", sortedProperties.get(appParamIndex).getPropertyValue());
            substitutionData.put("curl_spark_params",
                getSparkParams(sortedProperties, appParamIndex, livyAllowCustomClasspath));
            substitutionData.put("curl_app_params", getAppParams(sortedProperties, appParamIndex));
            substitutionData.put("extra_params", getExtraParams(sortedProperties, appParamIndex));
            // The body must be built and quoted before the outer template is filled, because the
            // outer template takes it as a ready value.
            substitutionData.put("curl_batch_session_body",
                quoteForShell(StringSubstitutor.replace(CURL_BATCH_SESSION_BODY, substitutionData)));
            substitutionData.put("workload_user", workloadUser);
            substitutionData.put("livy_url", livyEndpoint);
            curls.put(newAppName, StringSubstitutor.replace(CURL_BATCH_SESSION_API, substitutionData));
        });
        return curls;
    }

    /**
     * Single-quotes the whole value for a POSIX shell, turning each embedded ' into '\'' (close,
     * escaped quote, reopen); empty input yields "".
     */
    private static String quoteForShell(String value) {
        return StringUtils.isNotEmpty(value) ? ("'" + value.replace("'", "'\\''") + "'") : "";
    }

    /**
     * Sequence ids are strings compared as integers, so "10" sorts after "9"; a non-numeric id
     * throws NumberFormatException.
     */
    private static List<SparkTransitionAppExecutionProperty> getSortedProperties(
        SparkTransitionAppExecution execution) {
        return execution.getSparkTransitionAppExecutionProperties().stream()
            .sorted(
                Comparator.comparing(SparkTransitionAppExecutionProperty::getSequenceId, Comparator.comparingInt(Integer::parseInt)))
            .toList();
    }

    private static int getAppFileParamIndex(List<SparkTransitionAppExecutionProperty> properties, String executionId) {
        return Integer.parseInt(properties.stream()
            .filter(p -> SPARK_APP_FILE_PROPERTY_NAME.equals(p.getPropertyName()))
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No app found in execution:" + executionId))
            .getSequenceId());
    }

    /**
     * Builds the Livy conf entries from properties before the app file; names not matched by the
     * switch are left to getExtraParams.
     */
    private static String getSparkParams(List<SparkTransitionAppExecutionProperty> properties, int appParamIndex,
        boolean livyAllowCustomClasspath) {
        List<String> confValue = new ArrayList<>();
        for (SparkTransitionAppExecutionProperty property : properties.stream()
            .filter(p -> Integer.parseInt(p.getSequenceId()) < appParamIndex)
            .toList()) {
            switch (property.getPropertyName()) {
                case "c", "conf" -> {
                    // Splits on the first '=' only, e.g. "spark.driver.extraJavaOptions=-Da=b"
                    // keeps "-Da=b" as the value; with no '=' the value is empty.
                    String[] values = property.getPropertyValue().split("=", 2);
                    if ("spark.submit.proxyUser.allowCustomClasspathInClusterMode".equals(values[0].trim())
                        && !livyAllowCustomClasspath) {
                        // This continue skips the rest of the loop body, so this conf key is
                        // dropped unless custom classpath is allowed.
                        continue;
                    }
                    confValue.add(CURL_JSON_PARAM.formatted(values[0].trim(), values.length > 1 ? values[1].trim() : ""));
                }
                case "master" ->
                    confValue.add(CURL_JSON_PARAM.formatted("spark.master", property.getPropertyValue()));
                // Without custom classpath the deploy mode is omitted altogether, since
                // getExtraParams also excludes it.
                case "deploy-mode" -> {
                    if (livyAllowCustomClasspath) {
                        confValue.add(
                            CURL_JSON_PARAM.formatted("spark.submit.deployMode", property.getPropertyValue()));
                    }
                }
            }
        }

        return String.join(", ", confValue);
    }

    /**
     * Each argument after the app file becomes one JSON string of flag and value, e.g. "(input)"
     * with /data gives "--input /data" and "parameter1" with x gives "x".
     */
    private static String getAppParams(List<SparkTransitionAppExecutionProperty> properties, int appParamIndex) {
        return properties.stream()
            .filter(p -> Integer.parseInt(p.getSequenceId()) > appParamIndex)
            .map(p -> "\"" + StringEscapeUtils.escapeJson((getParamName(p.getPropertyName()) + " "
                + p.getPropertyValue()).trim()) + "\"")
            .collect(Collectors.joining(","));
    }

    /**
     * Properties before the app file other than conf, master, deploy-mode and class become
     * top-level body fields, with hyphenated names turned camel case, e.g. "driver-memory" becomes
     * "driverMemory".
     */
    private static String getExtraParams(List<SparkTransitionAppExecutionProperty> properties, int appParamIndex) {
        StringBuilder extraProperties = new StringBuilder();
        properties.stream()
            .filter(p -> Integer.parseInt(p.getSequenceId()) < appParamIndex && !(List.of("c", "conf", "master",
                "deploy-mode", "class").contains(p.getPropertyName())))
            .forEach(p -> {
                String paramName = CaseFormat.LOWER_HYPHEN.to(CaseFormat.LOWER_CAMEL, p.getPropertyName());
                // One leading and one trailing double quote are removed and spaces after commas
                // collapsed, so "a.jar, b.jar" becomes the array ["a.jar", "b.jar"] and a single
                // value stays a plain string.
                String[] paramValues = p.getPropertyValue().trim().replaceAll("\"$", "").replaceAll("^\"", "")
                    .replaceAll(",[ \t]+", ",")
                    .split(",");
                String paramValue =
                    (paramValues.length > 1) ? ("[\"" + String.join("\", \"", paramValues) + "\"]") :
                        ("\"" + paramValues[0] + "\"");
                extraProperties.append(CURL_TAB_EXTRA_PARAM)
                    .append(String.format("\"%s\": %s", paramName, paramValue));
            });
        // The class option is appended last as className, taking only its first occurrence before
        // the app file.
        properties.stream()
            .filter(p -> Integer.parseInt(p.getSequenceId()) < appParamIndex && "class".equals(p.getPropertyName()
                .trim()))
            .findFirst()
            .ifPresent(sparkTransitionAppExecutionProperty -> extraProperties.append(CURL_TAB_EXTRA_PARAM)
                .append(String.format("\"%s\": \"%s\"", "className",
                    sparkTransitionAppExecutionProperty.getPropertyValue())));
        return extraProperties.toString();
    }

    /**
     * Maps a property name to its flag: parentheses are stripped, "parameter" names become empty,
     * then length 0 gives "", 1 gives "-x" and longer gives "--name".
     */
    private static String getParamName(String name) {
        if (name.startsWith("(") && name.endsWith(")")) {
            name = name.substring(1, name.length() - 1);
        } else if (name.startsWith("parameter")) {
            // It's the unnamed parameter
            name = "";
        }
        return switch (name.length()) {
            case 0 -> "";
            case 1 -> "-" + name;
            default -> "--" + name;
        };
    }
}

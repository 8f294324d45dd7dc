package com.wellerix.migration.cma.agent.core.git.airflow;

import com.wellerix.migration.cma.agent.core.cde.AirflowDag;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses Airflow DAG Python source files to extract metadata.
 * <p>
 * Used by Git-based Airflow discovery to extract DAG IDs, schedules,
 * and operators from .py files found in Airflow dags directories.
 */
public class AirflowDagParser {

    private static final Pattern DAG_ID_PATTERN =
            Pattern.compile("\\bdag_id\\s*=\\s*[\"']([^\"']+)[\"']");

    private static final Pattern SCHEDULE_INTERVAL_PATTERN =
            Pattern.compile("schedule_interval\\s*=\\s*[\"']([^\"']+)[\"']");

    /**
     * The lookbehind stops matches such as my_schedule = '...'. A preceding digit is still
     * allowed.
     */
    private static final Pattern SCHEDULE_PATTERN =
            Pattern.compile("(?<![_a-zA-Z])schedule\\s*=\\s*[\"']([^\"']+)[\"']");

    private static final Pattern IS_PAUSED_PATTERN =
            Pattern.compile("is_paused_upon_creation\\s*=\\s*(True|False)");

    /**
     * Only the first name after import is captured, and only if it ends in Operator, Sensor or
     * Hook. "import A, BOperator" yields nothing.
     */
    private static final Pattern OPERATOR_IMPORT_PATTERN =
            Pattern.compile("from\\s+airflow\\.(?:operators|sensors|hooks)\\S*\\s+import\\s+(\\w+(?:Operator|Sensor|Hook))");

    /**
     * Catches operator or sensor names used in calls, assignments or subscripts. Hook names are
     * collected only from imports.
     */
    private static final Pattern OPERATOR_CLASS_PATTERN =
            Pattern.compile("\\b(\\w+(?:Operator|Sensor))\\s*[=(\\[]");

    private AirflowDagParser() {
        // Utility class
    }

    /**
     * Parses a Python file content to extract Airflow DAG information.
     *
     * @param fileContent the content of a .py file
     * @return extracted DAG, or null if content doesn't contain a DAG definition
     */
    public static AirflowDag parse(String fileContent) {
        // Null or blank content is treated as not a DAG.
        if (fileContent == null || fileContent.isBlank()) {
            return null;
        }

        // Only the first dag_id in the file is used, so a file defining several DAGs yields one.
        String dagId = extractFirst(DAG_ID_PATTERN, fileContent);
        if (dagId == null) {
            return null;
        }

        // schedule_interval takes precedence over schedule. Only quoted values match, so None or
        // timedelta schedules leave cron null.
        String schedule = extractFirst(SCHEDULE_INTERVAL_PATTERN, fileContent);
        if (schedule == null) {
            schedule = extractFirst(SCHEDULE_PATTERN, fileContent);
        }

        // A missing flag counts as not paused.
        boolean paused = extractBoolean(IS_PAUSED_PATTERN, fileContent);

        List<String> operators = extractOperators(fileContent);

        return AirflowDag.builder()
                .id(dagId)
                .name(dagId)
                .cron(schedule)
                .paused(paused)
                .operators(operators)
                .build();
    }

    private static String extractFirst(Pattern pattern, String content) {
        Matcher matcher = pattern.matcher(content);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static boolean extractBoolean(Pattern pattern, String content) {
        Matcher matcher = pattern.matcher(content);
        return matcher.find() && "True".equals(matcher.group(1));
    }

    private static List<String> extractOperators(String content) {
        // The set removes duplicates and keeps first-seen order, with imported names listed before
        // names found in usage.
        Set<String> operators = new LinkedHashSet<>();

        Matcher importMatcher = OPERATOR_IMPORT_PATTERN.matcher(content);
        while (importMatcher.find()) {
            operators.add(importMatcher.group(1));
        }

        Matcher classMatcher = OPERATOR_CLASS_PATTERN.matcher(content);
        while (classMatcher.find()) {
            operators.add(classMatcher.group(1));
        }

        return new ArrayList<>(operators);
    }
}

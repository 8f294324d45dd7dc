package com.wellerix.migration.cma.master.core.workloads.airflow;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

/**
 * Parses Airflow DAG Python source code to extract metadata fields.
 *
 * <p>Uses static regular expressions: no Python interpreter needed, no network calls.
 * Extracts {@code dag_id}, {@code schedule_interval} / {@code schedule}, and
 * {@code is_paused_upon_creation}.
 *
 * <p>Used by {@link PlanAirflowWorkloadService} when the user edits DAG content
 * — the parser keeps {@code cde_airflow.dag_id} and {@code cron} in sync with the content.
 */
@Component
public class AirflowDagContentParser {

    // dag_id = "example"  or  dag_id='example'
    private static final Pattern DAG_ID_KEYWORD_PATTERN =
            Pattern.compile("\\bdag_id\\s*=\\s*[\"']([^\"']+)[\"']");

    // DAG("example"  or  DAG('example'  (UPPER-CASE constructor call)
    private static final Pattern DAG_ID_POSITIONAL_PATTERN =
            Pattern.compile("\\bDAG\\s*\\(\\s*[\"']([^\"']+)[\"']", Pattern.DOTALL);

    // @dag(...) decorated function: name appears after def on the next line
    private static final Pattern DAG_DECORATOR_PATTERN =
            Pattern.compile("@dag[^\\n]*\\ndef\\s+(\\w+)");

    // schedule_interval = "0 0 * * *"  or  schedule="@daily"
    private static final Pattern SCHEDULE_PATTERN =
            Pattern.compile("schedule(?:_interval)?\\s*=\\s*[\"']([^\"']+)[\"']");

    // is_paused_upon_creation = False  →  active = true
    private static final Pattern PAUSED_PATTERN =
            Pattern.compile("is_paused_upon_creation\\s*=\\s*(True|False)");

    /**
     * Extracts the DAG's id from the content.
     *
     * <p>Looks for the {@code dag_id="..."} keyword argument, the positional
     * {@code DAG("...")} form and the decorator/function form ({@code @dag(...) def my_dag(): ...}).
     * If multiple forms are present, they are tried in that order and the first match wins.
     *
     * @return the dag_id, or empty if it can't be detected
     */
    public Optional<String> parseDagId(String content) {
        // A null content yields empty from every parser method; the service treats empty as "keep
        // the stored value".
        if (content == null) {
            return Optional.empty();
        }
        // The keyword form is searched across the whole text first, so a dag_id="..." anywhere,
        // even after a positional DAG("...") call, wins.
        Matcher m = DAG_ID_KEYWORD_PATTERN.matcher(content);
        if (m.find()) {
            return Optional.of(m.group(1));
        }
        m = DAG_ID_POSITIONAL_PATTERN.matcher(content);
        if (m.find()) {
            return Optional.of(m.group(1));
        }
        // The def must start at column zero on the line right after the @dag line; a decorator
        // spanning several lines or an indented def gives no match.
        m = DAG_DECORATOR_PATTERN.matcher(content);
        if (m.find()) {
            return Optional.of(m.group(1));
        }
        return Optional.empty();
    }

    /**
     * Extracts the DAG schedule. Returns the raw schedule string — could be a cron
     * expression (e.g. {@code "0 0 * * *"}) or an Airflow preset (e.g. {@code "@daily"}).
     *
     * @return the schedule, or empty if not detected
     */
    public Optional<String> parseCron(String content) {
        if (content == null) {
            return Optional.empty();
        }
        // Matches both schedule= and schedule_interval=, whichever appears first. Only quoted
        // values count: schedule=None or a timedelta(...) yields empty.
        Matcher m = SCHEDULE_PATTERN.matcher(content);
        if (m.find()) {
            return Optional.of(m.group(1));
        }
        return Optional.empty();
    }

    /**
     * Extracts whether the DAG is active (not paused at creation).
     *
     * @return {@code true} if {@code is_paused_upon_creation = False} (i.e. not paused),
     *         {@code false} if {@code is_paused_upon_creation = True},
     *         empty if the attribute isn't present
     */
    public Optional<Boolean> parseActive(String content) {
        if (content == null) {
            return Optional.empty();
        }
        // Only the literals True or False match; a variable or an expression leaves the result
        // empty.
        Matcher m = PAUSED_PATTERN.matcher(content);
        if (!m.find()) {
            return Optional.empty();
        }
        // is_paused_upon_creation = False → active = true
        return Optional.of("False".equals(m.group(1)));
    }
}

// Part of the chatbot service stand-in (stubs/chatbot): the textual rules it applies to turn a
// Hive 2 script into one that runs on Hive 3, statement by statement.
package com.wellerix.stubs.chatbot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a script at the semicolons outside quotes and comments and applies each {@link Rule} to
 * every statement. Text the rules do not touch (comments, spacing, case) stays as it was.
 */
public class HiveConverter {

    /**
     * A rule: its name, what it changes and why (the answers about rules quote these).
     */
    public record Rule(String name, String description, Set<String> keywords) {
    }

    public static final Rule MANAGED_TO_EXTERNAL = new Rule("managed-to-external",
            "Hive 3 managed tables are transactional ORC tables; a managed table created with another format or a storage "
                    + "handler becomes CREATE EXTERNAL TABLE with TBLPROPERTIES ('external.table.purge'='true'), so dropping it "
                    + "still deletes its data.",
            Set.of("managed", "external", "purge", "orc", "acid", "transactional", "textfile", "parquet", "avro", "create table"));
    public static final Rule REMOVED_SETTINGS = new Rule("removed-settings",
            "SET statements of settings that Hive 3 no longer has (hive.support.sql11.reserved.keywords and the index "
                    + "settings) are dropped; Hive 3 refuses unknown hive.* settings.",
            Set.of("sql11", "setting", "removed", "set "));
    public static final Rule EXECUTION_ENGINE = new Rule("execution-engine",
            "Hive 3 runs on Tez only: SET hive.execution.engine=mr becomes SET hive.execution.engine=tez.",
            Set.of("engine", "tez", "mapreduce", " mr"));
    public static final Rule MAPRED_PROPERTIES = new Rule("mapred-properties",
            "Deprecated mapred.* job settings get their mapreduce.* names (e.g. mapred.reduce.tasks becomes "
                    + "mapreduce.job.reduces).",
            Set.of("mapred", "reduce.tasks", "queue"));
    public static final Rule INDEXES_REMOVED = new Rule("indexes-removed",
            "Hive 3 has no indexes: CREATE, ALTER and DROP INDEX statements are commented out.",
            Set.of("index"));
    public static final Rule UNIX_TIMESTAMP = new Rule("unix-timestamp",
            "unix_timestamp() without arguments is deprecated; it becomes unix_timestamp(current_timestamp()), which "
                    + "gives the same seconds.",
            Set.of("unix_timestamp", "timestamp function", "current_timestamp"));
    public static final Rule RESERVED_COLUMNS = new Rule("reserved-columns",
            "Column names that are reserved words in Hive 3 (such as date, timestamp, time, user, sync, numeric) are "
                    + "quoted with backticks in CREATE TABLE column lists.",
            Set.of("reserved", "keyword", "backtick", "column name"));

    public static final List<Rule> RULES = List.of(MANAGED_TO_EXTERNAL, REMOVED_SETTINGS, EXECUTION_ENGINE,
            MAPRED_PROPERTIES, INDEXES_REMOVED, UNIX_TIMESTAMP, RESERVED_COLUMNS);

    private static final Set<String> RESERVED_WORDS = Set.of("date", "timestamp", "time", "user", "sync", "numeric",
            "interval", "function", "values", "update", "exchange", "grouping", "rollup", "cube", "percent",
            "current_date", "current_timestamp", "application", "conf");

    private static final Map<String, String> MAPRED_NAMES = Map.ofEntries(
            Map.entry("mapred.reduce.tasks", "mapreduce.job.reduces"),
            Map.entry("mapred.map.tasks", "mapreduce.job.maps"),
            Map.entry("mapred.job.queue.name", "mapreduce.job.queuename"),
            Map.entry("mapred.job.name", "mapreduce.job.name"),
            Map.entry("mapred.output.compress", "mapreduce.output.fileoutputformat.compress"),
            Map.entry("mapred.output.compression.codec", "mapreduce.output.fileoutputformat.compress.codec"),
            Map.entry("mapred.output.compression.type", "mapreduce.output.fileoutputformat.compress.type"),
            Map.entry("mapred.compress.map.output", "mapreduce.map.output.compress"),
            Map.entry("mapred.map.output.compression.codec", "mapreduce.map.output.compress.codec"),
            Map.entry("mapred.min.split.size", "mapreduce.input.fileinputformat.split.minsize"),
            Map.entry("mapred.max.split.size", "mapreduce.input.fileinputformat.split.maxsize"),
            Map.entry("mapred.child.java.opts", "mapreduce.map.java.opts"),
            Map.entry("mapred.reduce.tasks.speculative.execution", "mapreduce.reduce.speculative"),
            Map.entry("mapred.map.tasks.speculative.execution", "mapreduce.map.speculative"));

    private static final Pattern LEADING_COMMENTS = Pattern.compile("^(\\s*(?:--[^\\n]*(?:\\n|$)\\s*)*)", Pattern.DOTALL);
    private static final Pattern SET = Pattern.compile("^SET\\s+([\\w.\\-]+)\\s*=\\s*(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern INDEX = Pattern.compile("^(CREATE|ALTER|DROP)\\s+INDEX\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_TABLE = Pattern.compile("^CREATE\\s+(EXTERNAL\\s+|TEMPORARY\\s+|TRANSACTIONAL\\s+)?TABLE\\b",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern UNIX_TIMESTAMP_CALL = Pattern.compile("\\bunix_timestamp\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

    /**
     * The converted script and the rules that changed it, in rule order.
     */
    public record Conversion(String script, List<Rule> appliedRules) {
    }

    public Conversion convert(String script) {
        Set<Rule> applied = new LinkedHashSet<>();
        StringBuilder out = new StringBuilder();
        boolean dropped = false;
        for (String[] part : split(script)) {
            String converted = convertStatement(part[0], applied);
            if (converted != null) {
                // The line break after a dropped statement goes with it.
                out.append(dropped ? converted.replaceFirst("^\\r?\\n", "") : converted).append(part[1]);
            }
            dropped = converted == null;
        }
        return new Conversion(out.toString(), RULES.stream().filter(applied::contains).toList());
    }

    /**
     * The statement with the rules applied, or null when it is dropped.
     */
    private String convertStatement(String statement, Set<Rule> applied) {
        Matcher leading = LEADING_COMMENTS.matcher(statement);
        leading.lookingAt();
        String prefix = statement.substring(0, leading.end());
        String body = statement.substring(leading.end());
        if (body.isBlank()) {
            return statement;
        }
        Matcher set = SET.matcher(body.strip());
        if (set.matches()) {
            return convertSet(prefix, body, set.group(1), set.group(2), applied);
        }
        if (INDEX.matcher(body).lookingAt()) {
            applied.add(INDEXES_REMOVED);
            return prefix + body.lines().map(line -> "-- " + line).reduce((a, b) -> a + "\n" + b).orElse("");
        }
        String converted = body;
        Matcher unixTimestamp = UNIX_TIMESTAMP_CALL.matcher(body);
        if (unixTimestamp.find()) {
            converted = unixTimestamp.replaceAll("unix_timestamp(current_timestamp())");
            applied.add(UNIX_TIMESTAMP);
        }
        Matcher create = CREATE_TABLE.matcher(converted);
        if (create.lookingAt()) {
            converted = quoteReservedColumns(converted, applied);
            if (create.group(1) == null && needsExternal(converted)) {
                converted = toExternal(converted);
                applied.add(MANAGED_TO_EXTERNAL);
            }
        }
        return prefix + converted;
    }

    private String convertSet(String prefix, String body, String name, String value, Set<Rule> applied) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals("hive.support.sql11.reserved.keywords") || lower.startsWith("hive.index.")
                || lower.equals("hive.optimize.index.filter.compact.minsize") || lower.equals("hive.optimize.index.groupby")
                || lower.equals("hive.optimize.index.autoupdate")) {
            applied.add(REMOVED_SETTINGS);
            return null;
        }
        if (lower.equals("hive.execution.engine") && value.strip().equalsIgnoreCase("mr")) {
            applied.add(EXECUTION_ENGINE);
            return prefix + body.replaceFirst("(?i)=\\s*mr\\s*$", "=tez");
        }
        String renamed = MAPRED_NAMES.get(lower);
        if (renamed != null) {
            applied.add(MAPRED_PROPERTIES);
            return prefix + body.replaceFirst("(?i)" + Pattern.quote(name), renamed);
        }
        return prefix + body;
    }

    /**
     * A managed table needs to become external unless it is an ORC table, a copy (LIKE) or made
     * from a query (CTAS), which Hive 3 can't create as external.
     */
    private static boolean needsExternal(String statement) {
        String flat = statement.replaceAll("\\s+", " ");
        if (Pattern.compile("(?i)\\bAS\\s+(SELECT|WITH)\\b").matcher(flat).find()
                || Pattern.compile("(?i)^CREATE TABLE (IF NOT EXISTS )?[\\w.`]+ LIKE\\b").matcher(flat).find()
                || Pattern.compile("(?i)'transactional'\\s*=\\s*'true'").matcher(flat).find()) {
            return false;
        }
        Matcher storedAs = Pattern.compile("(?i)\\bSTORED\\s+AS\\s+(\\w+)").matcher(flat);
        return !(storedAs.find() && storedAs.group(1).equalsIgnoreCase("ORC"));
    }

    private static String toExternal(String statement) {
        String external = statement.replaceFirst("(?i)^CREATE\\s+TABLE", "CREATE EXTERNAL TABLE");
        Matcher properties = Pattern.compile("(?i)\\bTBLPROPERTIES\\s*\\(").matcher(external);
        if (properties.find()) {
            if (external.toLowerCase(Locale.ROOT).contains("'external.table.purge'")) {
                return external;
            }
            return external.substring(0, properties.end()) + "'external.table.purge'='true', " + external.substring(properties.end());
        }
        String trimmed = external.stripTrailing();
        return trimmed + "\nTBLPROPERTIES ('external.table.purge'='true')" + external.substring(trimmed.length());
    }

    /**
     * Quotes reserved column names in the column list and the PARTITIONED BY list.
     */
    private static String quoteReservedColumns(String statement, Set<Rule> applied) {
        StringBuilder out = new StringBuilder(statement);
        List<int[]> lists = new ArrayList<>();
        int first = statement.indexOf('(');
        Matcher asQuery = Pattern.compile("(?i)\\bAS\\s+(SELECT|WITH)\\b").matcher(statement);
        if (first >= 0 && !(asQuery.find() && asQuery.start() < first)) {
            lists.add(new int[]{first, closing(statement, first)});
        }
        Matcher partitioned = Pattern.compile("(?i)\\bPARTITIONED\\s+BY\\s*\\(").matcher(statement);
        if (partitioned.find()) {
            lists.add(new int[]{partitioned.end() - 1, closing(statement, partitioned.end() - 1)});
        }
        // Right to left, so the positions of the lists not yet handled stay valid.
        lists.sort((a, b) -> Integer.compare(b[0], a[0]));
        for (int[] list : lists) {
            if (list[1] < 0) {
                continue;
            }
            int depth = 0;
            List<Integer> starts = new ArrayList<>(List.of(list[0] + 1));
            for (int i = list[0] + 1; i < list[1]; i++) {
                char c = statement.charAt(i);
                if (c == '(' || c == '<') {
                    depth++;
                } else if (c == ')' || c == '>') {
                    depth--;
                } else if (c == ',' && depth == 0) {
                    starts.add(i + 1);
                }
            }
            for (int s = starts.size() - 1; s >= 0; s--) {
                Matcher name = Pattern.compile("^\\s*([A-Za-z_]\\w*)\\s+\\w").matcher(statement.substring(starts.get(s), list[1]));
                if (name.find() && RESERVED_WORDS.contains(name.group(1).toLowerCase(Locale.ROOT))) {
                    int at = starts.get(s) + name.start(1);
                    out.replace(at, at + name.group(1).length(), "`" + name.group(1) + "`");
                    applied.add(RESERVED_COLUMNS);
                }
            }
        }
        return out.toString();
    }

    private static int closing(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            if (text.charAt(i) == '(') {
                depth++;
            } else if (text.charAt(i) == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Statements with the delimiter that followed each (";" or "" at the end), split outside
     * quotes, backticks and "--" comments.
     */
    static List<String[]> split(String script) {
        List<String[]> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean comment = false;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (comment) {
                comment = c != '\n';
            } else if (quote != 0) {
                if (c == '\\' && quote != '`' && i + 1 < script.length()) {
                    current.append(c);
                    c = script.charAt(++i);
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == '-' && i + 1 < script.length() && script.charAt(i + 1) == '-') {
                comment = true;
            } else if (c == ';') {
                parts.add(new String[]{current.toString(), ";"});
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        parts.add(new String[]{current.toString(), ""});
        return parts;
    }
}

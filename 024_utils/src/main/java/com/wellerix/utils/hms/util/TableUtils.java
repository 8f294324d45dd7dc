package com.wellerix.utils.hms.util;

import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and edits table definitions, the lines of SHOW CREATE TABLE. The editing methods expect lines
 * as {@link #normalize} gives them: trimmed, without blank lines.
 */
public final class TableUtils {

    public static final String LOCATION = "LOCATION";
    public static final String TBLPROPERTIES = "TBLPROPERTIES (";

    /** CREATE [EXTERNAL] [TRANSACTIONAL] TABLE [IF NOT EXISTS] name, where name may be db-qualified. */
    private static final Pattern CREATE_TABLE = Pattern.compile(
            "^CREATE\\s+(EXTERNAL\\s+)?(?:TRANSACTIONAL\\s+)?TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?"
                    + "(?:`[^`]*`|[^\\s(`.]+)(?:\\.(?:`[^`]*`|[^\\s(`.]+))?(.*)$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_VIEW = Pattern.compile(
            "^CREATE\\s+(?:MATERIALIZED\\s+)?VIEW\\b", Pattern.CASE_INSENSITIVE);
    /** One TBLPROPERTIES entry, 'key'='value', with its trailing comma or closing bracket. */
    private static final Pattern PROPERTY = Pattern.compile(
            "^'((?:[^'\\\\]|\\\\.)*)'\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*[,)]?$");

    private TableUtils() {
    }

    /**
     * True when the table has a definition with at least one non-blank line.
     */
    public static boolean hasDefinition(EnvironmentTable table) {
        return table.getDefinition() != null
                && table.getDefinition().stream().anyMatch(line -> line != null && !line.isBlank());
    }

    /**
     * A mutable copy of the definition with each line trimmed and blank lines dropped.
     */
    public static List<String> normalize(List<String> definition) {
        List<String> lines = new ArrayList<>();
        for (String line : definition) {
            if (line != null && !line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public static boolean isView(EnvironmentTable table) {
        String first = firstLine(table.getDefinition());
        return first != null && CREATE_VIEW.matcher(first).find();
    }

    public static boolean isExternal(EnvironmentTable table) {
        String first = firstLine(table.getDefinition());
        if (first == null) {
            return false;
        }
        Matcher matcher = CREATE_TABLE.matcher(first);
        return matcher.matches() && matcher.group(1) != null;
    }

    /**
     * Transactional tables carry 'transactional'='true' in their TBLPROPERTIES.
     */
    public static boolean isACID(EnvironmentTable table) {
        if (table.getDefinition() == null) {
            return false;
        }
        for (String value : readProperties(normalize(table.getDefinition())).values()) {
            Matcher matcher = PROPERTY.matcher(value);
            if (matcher.matches() && matcher.group(1).equalsIgnoreCase("transactional")
                    && matcher.group(2).equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The LOCATION of a definition without its quotes; null when the definition has none. Hive prints
     * LOCATION on one line and the quoted location on the next.
     */
    public static String getLocation(List<String> definition) {
        List<String> lines = normalize(definition);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.equalsIgnoreCase(LOCATION) && i + 1 < lines.size()) {
                return unquote(lines.get(i + 1));
            }
            if (line.regionMatches(true, 0, LOCATION + " ", 0, LOCATION.length() + 1)) {
                return unquote(line.substring(LOCATION.length() + 1).trim());
            }
        }
        return null;
    }

    /**
     * Removes the LOCATION clause; returns whether there was one.
     */
    public static boolean removeLocation(List<String> definition) {
        for (int i = 0; i < definition.size(); i++) {
            String line = definition.get(i);
            if (line.equalsIgnoreCase(LOCATION) && i + 1 < definition.size()) {
                definition.remove(i + 1);
                definition.remove(i);
                return true;
            }
            if (line.regionMatches(true, 0, LOCATION + " ", 0, LOCATION.length() + 1)) {
                definition.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a LOCATION clause before TBLPROPERTIES, or at the end of the definition.
     */
    public static void addLocation(List<String> definition, String location) {
        int index = definition.indexOf(TBLPROPERTIES);
        if (index < 0) {
            index = definition.size();
        }
        definition.add(index, LOCATION);
        definition.add(index + 1, "'" + location.replace("\\", "\\\\").replace("'", "\\'") + "'");
    }

    /**
     * Rewrites the CREATE TABLE line as CREATE [EXTERNAL] TABLE IF NOT EXISTS `name`, dropping any
     * database qualifier so the statement runs in the selected database. Returns false when the first
     * line is no CREATE TABLE.
     */
    public static boolean rewriteCreateTable(List<String> definition, String tableName, boolean external) {
        if (definition.isEmpty()) {
            return false;
        }
        Matcher matcher = CREATE_TABLE.matcher(definition.get(0));
        if (!matcher.matches()) {
            return false;
        }
        definition.set(0, "CREATE " + (external ? "EXTERNAL " : "") + "TABLE IF NOT EXISTS "
                + quoteIdentifier(tableName) + matcher.group(2));
        return true;
    }

    /**
     * Removes the named properties from TBLPROPERTIES (the clause goes when none is left); returns
     * whether any was there.
     */
    public static boolean removeTblProperties(List<String> definition, List<String> keys) {
        Map<String, String> properties = readProperties(definition);
        boolean removed = properties.keySet().removeIf(key -> keys.stream().anyMatch(key::equalsIgnoreCase));
        if (removed) {
            writeProperties(definition, properties);
        }
        return removed;
    }

    /**
     * Sets one TBLPROPERTIES entry, adding the clause when the definition has none.
     */
    public static void setTblProperty(List<String> definition, String key, String value) {
        Map<String, String> properties = readProperties(definition);
        properties.keySet().removeIf(key::equalsIgnoreCase);
        properties.put(key, "'" + key + "'='" + value + "'");
        writeProperties(definition, properties);
    }

    public static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    private static String firstLine(List<String> definition) {
        if (definition == null) {
            return null;
        }
        return definition.stream().filter(line -> line != null && !line.isBlank())
                .map(String::trim).findFirst().orElse(null);
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && (value.startsWith("'") && value.endsWith("'")
                || value.startsWith("\"") && value.endsWith("\""))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** Index of the TBLPROPERTIES line and of the line that closes the clause; null without one. */
    private static int[] propertiesRange(List<String> definition) {
        int start = definition.indexOf(TBLPROPERTIES);
        if (start < 0) {
            return null;
        }
        for (int i = start + 1; i < definition.size(); i++) {
            if (definition.get(i).endsWith(")")) {
                return new int[] {start, i};
            }
        }
        return new int[] {start, definition.size() - 1};
    }

    /** Entries by key, each as 'key'='value' without its trailing comma or bracket. */
    private static Map<String, String> readProperties(List<String> definition) {
        Map<String, String> properties = new LinkedHashMap<>();
        int[] range = propertiesRange(definition);
        if (range == null) {
            return properties;
        }
        for (int i = range[0] + 1; i <= range[1]; i++) {
            String entry = definition.get(i);
            if (entry.endsWith(",") || entry.endsWith(")")) {
                entry = entry.substring(0, entry.length() - 1).trim();
            }
            Matcher matcher = PROPERTY.matcher(entry);
            properties.put(matcher.matches() ? matcher.group(1) : entry, entry);
        }
        return properties;
    }

    private static void writeProperties(List<String> definition, Map<String, String> properties) {
        int[] range = propertiesRange(definition);
        int at = definition.size();
        if (range != null) {
            definition.subList(range[0], range[1] + 1).clear();
            at = range[0];
        }
        if (properties.isEmpty()) {
            return;
        }
        List<String> clause = new ArrayList<>();
        clause.add(TBLPROPERTIES);
        List<String> entries = new ArrayList<>(properties.values());
        for (int i = 0; i < entries.size(); i++) {
            clause.add(entries.get(i) + (i < entries.size() - 1 ? "," : ")"));
        }
        definition.addAll(at, clause);
    }
}

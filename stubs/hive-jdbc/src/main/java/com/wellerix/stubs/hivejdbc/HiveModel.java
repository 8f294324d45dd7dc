// Stand-in for a HiveServer2 behind the jdbc:hive2: driver: the metastore state (databases, tables, partitions) that
// the statements sent over JDBC read and change.
package com.wellerix.stubs.hivejdbc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiveModel {

    /** One model per host:port of the URL, so each "server" keeps its own state for the life of the JVM. */
    private static final Map<String, HiveModel> SERVERS = new ConcurrentHashMap<>();

    public static HiveModel forServer(String authority) {
        return SERVERS.computeIfAbsent(authority, HiveModel::load);
    }

    /**
     * A server's first state: the HiveQL statements (each ending with ';' at the end of a line, '--' lines left out) of
     * the file that the system property hive.standin.state.&lt;host:port&gt;, else hive.standin.state, names.
     */
    private static HiveModel load(String authority) {
        HiveModel model = new HiveModel();
        String file = System.getProperty("hive.standin.state." + authority, System.getProperty("hive.standin.state"));
        if (file == null) return model;
        try {
            Session session = new Session();
            for (String statement : Files.readString(Path.of(file)).replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(?:\\R|$)")) {
                if (!statement.isBlank()) model.execute(statement, session);
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("Hive stand-in state " + file + ": " + e.getMessage(), e);
        }
        return model;
    }

    public record Column(String name, String type) {
    }

    public static class Table {
        final String db;
        final String name;
        boolean external;
        List<Column> columns = new ArrayList<>();
        List<Column> partitionColumns = new ArrayList<>();
        String location;
        /**
         * Every new table gets owner hive here, whatever user the session runs as, while
         * HiveServer2 records the user who created the table as its owner.
         */
        String owner = "hive";
        String format = "TEXTFILE";
        Map<String, String> parameters = new LinkedHashMap<>();
        final List<String> partitions = new ArrayList<>();
        final Map<String, String> partitionLocations = new LinkedHashMap<>();

        Table(String db, String name) {
            this.db = db;
            this.name = name;
        }
    }

    public static class Database {
        final String name;
        String location;
        /**
         * A database created here also gets owner hive of type USER rather than the creating user;
         * only ALTER DATABASE ... SET OWNER changes it.
         */
        String owner = "hive";
        String ownerType = "USER";
        final Map<String, Table> tables = new LinkedHashMap<>();

        Database(String name) {
            this.name = name;
        }
    }

    private final Map<String, Database> databases = new LinkedHashMap<>();

    HiveModel() {
        databases.put("default", new Database("default"));
        databases.get("default").location = "hdfs://localhost/warehouse/tablespace/external/hive";
    }

    private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern CREATE_DB = Pattern.compile(
            "CREATE\\s+(?:DATABASE|SCHEMA)\\s+(IF\\s+NOT\\s+EXISTS\\s+)?`?(\\w+)`?(.*)", CI);
    private static final Pattern ALTER_DB = Pattern.compile(
            "ALTER\\s+(?:DATABASE|SCHEMA)\\s+`?(\\w+)`?\\s+SET\\s+(OWNER\\s+(USER|ROLE|GROUP)\\s+`?(\\w+)`?|LOCATION\\s+'([^']*)')\\s*", CI);
    private static final Pattern CREATE_TABLE = Pattern.compile(
            "CREATE\\s+(EXTERNAL\\s+)?TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?`?(?:(\\w+)`?\\.`?)?(\\w+)`?\\s*\\((.*)", CI);
    private static final Pattern ADD_PARTITION = Pattern.compile(
            "ALTER\\s+TABLE\\s+`?(?:(\\w+)`?\\.`?)?(\\w+)`?\\s+ADD\\s+(IF\\s+NOT\\s+EXISTS\\s+)?(PARTITION.*)", CI);
    private static final Pattern SET_LOCATION = Pattern.compile(
            "ALTER\\s+TABLE\\s+`?(?:(\\w+)`?\\.`?)?(\\w+)`?\\s+(?:PARTITION\\s*\\(([^)]*)\\)\\s+)?SET\\s+LOCATION\\s+['\"]([^'\"]*)['\"]\\s*", CI);
    private static final Pattern PARTITION_SPEC = Pattern.compile("PARTITION\\s*\\(([^)]*)\\)", CI);
    private static final Pattern DROP_TABLE = Pattern.compile(
            "DROP\\s+TABLE\\s+(IF\\s+EXISTS\\s+)?`?(?:(\\w+)`?\\.`?)?(\\w+)`?.*", CI);
    private static final Pattern DROP_DB = Pattern.compile(
            "DROP\\s+(?:DATABASE|SCHEMA)\\s+(IF\\s+EXISTS\\s+)?`?(\\w+)`?.*", CI);
    private static final Pattern USE = Pattern.compile("USE\\s+`?(\\w+)`?", CI);
    private static final Pattern LOCATION = Pattern.compile("\\bLOCATION\\s+'([^']*)'", CI);
    private static final Pattern STORED_AS = Pattern.compile("\\bSTORED\\s+AS\\s+(?:INPUTFORMAT\\s+'([^']*)'|(\\w+))", CI);
    /** SerDe, input and output format of each file format the stand-in knows (others are stored as text). */
    static final Map<String, List<String>> FORMATS = Map.of(
            "TEXTFILE", List.of("org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe",
                    "org.apache.hadoop.mapred.TextInputFormat", "org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat"),
            "PARQUET", List.of("org.apache.hadoop.hive.ql.io.parquet.serde.ParquetHiveSerDe",
                    "org.apache.hadoop.hive.ql.io.parquet.MapredParquetInputFormat", "org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat"),
            "ORC", List.of("org.apache.hadoop.hive.ql.io.orc.OrcSerde",
                    "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat", "org.apache.hadoop.hive.ql.io.orc.OrcOutputFormat"));
    private static final Pattern PARTITIONED_BY = Pattern.compile("\\bPARTITIONED\\s+BY\\s*\\(", CI);
    private static final Pattern TBLPROPERTIES = Pattern.compile("\\bTBLPROPERTIES\\s*\\(([^)]*)\\)", CI);
    private static final Pattern QUOTED_PAIR = Pattern.compile("'([^']*)'\\s*=\\s*'([^']*)'");

    /** Applies a DDL statement (USE, CREATE/ALTER/DROP DATABASE and TABLE, ADD PARTITION, SET LOCATION); SET is accepted. */
    synchronized void execute(String sql, Session session) throws SQLException {
        String statement = sql.trim().replaceAll(";\\s*$", "");
        Matcher m;
        if ((m = USE.matcher(statement)).matches()) {
            session.currentDb = database(m.group(1)).name;
        } else if ((m = CREATE_DB.matcher(statement)).matches()) {
            String name = m.group(2).toLowerCase(Locale.ROOT);
            if (databases.containsKey(name)) {
                if (m.group(1) == null) throw new SQLException("Database " + name + " already exists", "42000");
                return;
            }
            Database db = new Database(name);
            Matcher location = LOCATION.matcher(m.group(3));
            db.location = location.find() ? location.group(1) : databases.get("default").location + "/" + name + ".db";
            databases.put(name, db);
        } else if ((m = ALTER_DB.matcher(statement)).matches()) {
            Database db = database(m.group(1));
            if (m.group(4) != null) {
                db.ownerType = m.group(3).toUpperCase(Locale.ROOT);
                db.owner = m.group(4);
            } else {
                db.location = m.group(5);
            }
        } else if ((m = CREATE_TABLE.matcher(statement)).matches()) {
            createTable(statement, m, session);
        } else if ((m = SET_LOCATION.matcher(statement)).matches()) {
            Table table = table(m.group(1), m.group(2), session);
            if (m.group(3) == null) {
                table.location = m.group(4);
            } else {
                String partition = partitionSpec(table, m.group(3));
                if (!table.partitions.contains(partition)) throw new SQLException("Partition not found: " + partition, "42000");
                table.partitionLocations.put(partition, m.group(4));
            }
        } else if ((m = ADD_PARTITION.matcher(statement)).matches()) {
            Table table = table(m.group(1), m.group(2), session);
            Matcher spec = PARTITION_SPEC.matcher(m.group(4));
            while (spec.find()) {
                String partition = partitionSpec(table, spec.group(1));
                if (table.partitions.contains(partition)) {
                    if (m.group(3) == null) throw new SQLException("Partition already exists: " + partition, "42000");
                } else {
                    table.partitions.add(partition);
                }
            }
        } else if ((m = DROP_TABLE.matcher(statement)).matches()) {
            Database db = database(m.group(2) != null ? m.group(2) : session.currentDb);
            if (db.tables.remove(m.group(3).toLowerCase(Locale.ROOT)) == null && m.group(1) == null) {
                throw new SQLException("Table not found " + m.group(3), "42S02");
            }
        } else if ((m = DROP_DB.matcher(statement)).matches()) {
            // A database is dropped here even when it still holds tables, and even when it is
            // default. Hive refuses a non-empty database unless CASCADE is given, and never drops
            // default.
            if (databases.remove(m.group(2).toLowerCase(Locale.ROOT)) == null && m.group(1) == null) {
                throw new SQLException("Database does not exist: " + m.group(2), "42000");
            }
        } else if (!statement.regionMatches(true, 0, "SET ", 0, 4)) {
            throw new SQLException("Statement not supported by the Hive stand-in: " + statement, "42000");
        }
    }

    private void createTable(String statement, Matcher m, Session session) throws SQLException {
        Database db = database(m.group(3) != null ? m.group(3) : session.currentDb);
        String name = m.group(4).toLowerCase(Locale.ROOT);
        if (db.tables.containsKey(name)) {
            if (m.group(2) == null) throw new SQLException("Table already exists: " + db.name + "." + name, "42000");
            return;
        }
        Table table = new Table(db.name, name);
        table.external = m.group(1) != null;
        String rest = m.group(5);
        int end = closingParenthesis(rest);
        table.columns = columns(rest.substring(0, end));
        String tail = rest.substring(end + 1);
        Matcher partitionedBy = PARTITIONED_BY.matcher(tail);
        if (partitionedBy.find()) {
            String partitionPart = tail.substring(partitionedBy.end());
            table.partitionColumns = columns(partitionPart.substring(0, closingParenthesis(partitionPart)));
        }
        Matcher location = LOCATION.matcher(tail);
        table.location = location.find() ? location.group(1) : db.location + "/" + name;
        if (location.find()) throw new SQLException("ParseException: LOCATION given twice", "42000");
        Matcher storedAs = STORED_AS.matcher(tail);
        if (storedAs.find()) {
            table.format = storedAs.group(2) != null ? storedAs.group(2).toUpperCase(Locale.ROOT) : FORMATS.entrySet().stream()
                    .filter(f -> f.getValue().get(1).equals(storedAs.group(1))).map(Map.Entry::getKey).findFirst().orElse("TEXTFILE");
        }
        Matcher properties = TBLPROPERTIES.matcher(tail);
        if (properties.find()) {
            Matcher pair = QUOTED_PAIR.matcher(properties.group(1));
            while (pair.find()) table.parameters.put(pair.group(1), pair.group(2));
        }
        if (table.external) table.parameters.put("EXTERNAL", "TRUE");
        table.parameters.putIfAbsent("transactional", "false");
        table.parameters.put("totalSize", "0");
        db.tables.put(name, table);
    }

    private static int closingParenthesis(String text) throws SQLException {
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') depth++;
            if (c == ')' && depth-- == 0) return i;
        }
        throw new SQLException("Unbalanced parentheses", "42000");
    }

    private static List<Column> columns(String definitions) {
        List<Column> columns = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= definitions.length(); i++) {
            char c = i < definitions.length() ? definitions.charAt(i) : ',';
            if (c == '(' || c == '<') depth++;
            if (c == ')' || c == '>') depth--;
            if (c == ',' && depth == 0) {
                String[] parts = definitions.substring(start, i).trim().replaceAll("(?i)\\s+COMMENT\\s+'[^']*'", "").split("\\s+", 2);
                if (parts.length == 2) columns.add(new Column(parts[0].replace("`", "").toLowerCase(Locale.ROOT), parts[1].trim()));
                start = i + 1;
            }
        }
        return columns;
    }

    private static String partitionSpec(Table table, String values) throws SQLException {
        Map<String, String> byName = new LinkedHashMap<>();
        for (String pair : values.split(",")) {
            String[] kv = pair.split("=", 2);
            byName.put(kv[0].trim().replace("`", "").toLowerCase(Locale.ROOT), kv[1].trim().replaceAll("^['\"]|['\"]$", ""));
        }
        List<String> spec = new ArrayList<>();
        for (Column column : table.partitionColumns) {
            if (!byName.containsKey(column.name())) throw new SQLException("Partition column missing: " + column.name(), "42000");
            spec.add(column.name() + "=" + byName.get(column.name()));
        }
        if (spec.isEmpty()) throw new SQLException("Table " + table.db + "." + table.name + " is not partitioned", "42000");
        return String.join("/", spec);
    }

    Database database(String name) throws SQLException {
        Database db = databases.get(name.replace("`", "").toLowerCase(Locale.ROOT));
        if (db == null) throw new SQLException("Database does not exist: " + name, "42000");
        return db;
    }

    Table table(String db, String name, Session session) throws SQLException {
        Table table = database(db != null ? db : session.currentDb).tables.get(name.replace("`", "").toLowerCase(Locale.ROOT));
        if (table == null) throw new SQLException("Table not found " + name, "42S02");
        return table;
    }

    synchronized List<String> databaseNames() {
        return List.copyOf(databases.keySet());
    }

    static class Session {
        String currentDb = "default";
    }
}

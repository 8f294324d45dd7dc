// Stand-in for HiveServer2's answers to the metadata statements of the Hive scan (SHOW DATABASES, DESCRIBE DATABASE
// EXTENDED, SHOW TABLES, DESCRIBE FORMATTED, SHOW CREATE TABLE, SHOW PARTITIONS), read from the HiveModel, in the
// column names and row layout HiveServer2 uses.
package com.wellerix.stubs.hivejdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HiveQueries {

    private static final int CI = Pattern.CASE_INSENSITIVE;
    private static final Pattern SHOW_DATABASES = Pattern.compile("SHOW\\s+(?:DATABASES|SCHEMAS)", CI);
    private static final Pattern DESCRIBE_DATABASE = Pattern.compile("(?:DESCRIBE|DESC)\\s+(?:DATABASE|SCHEMA)\\s+(?:EXTENDED\\s+)?`?(\\w+)`?", CI);
    private static final Pattern SHOW_TABLES = Pattern.compile("SHOW\\s+TABLES(?:\\s+(?:FROM|IN)\\s+`?(\\w+)`?)?", CI);
    private static final Pattern DESCRIBE_FORMATTED = Pattern.compile("(?:DESCRIBE|DESC)\\s+FORMATTED\\s+`?(?:(\\w+)`?\\.`?)?(\\w+)`?", CI);
    private static final Pattern SHOW_CREATE = Pattern.compile("SHOW\\s+CREATE\\s+TABLE\\s+`?(?:(\\w+)`?\\.`?)?(\\w+)`?", CI);
    private static final Pattern SHOW_PARTITIONS = Pattern.compile("SHOW\\s+PARTITIONS\\s+`?(?:(\\w+)`?\\.`?)?(\\w+)`?", CI);

    private HiveQueries() {
    }

    static boolean isQuery(String sql) {
        String s = sql.trim().toUpperCase();
        return s.startsWith("SHOW ") || s.startsWith("DESCRIBE ") || s.startsWith("DESC ");
    }

    static ResultSet answer(HiveModel model, HiveModel.Session session, String sql) throws SQLException {
        String statement = sql.trim().replaceAll(";\\s*$", "");
        Matcher m;
        synchronized (model) {
            if (SHOW_DATABASES.matcher(statement).matches()) {
                return rows(List.of("database_name"), model.databaseNames().stream().map(n -> new String[]{n}).toList());
            }
            if ((m = DESCRIBE_DATABASE.matcher(statement)).matches()) {
                HiveModel.Database db = model.database(m.group(1));
                List<String[]> rows = new ArrayList<>();
                // The comment and parameters columns are always empty strings here, while
                // HiveServer2 fills them from the database's comment and properties.
                rows.add(new String[]{db.name, "", db.location, db.owner, db.ownerType, ""});
                return rows(List.of("db_name", "comment", "location", "owner_name", "owner_type", "parameters"), rows);
            }
            if ((m = SHOW_TABLES.matcher(statement)).matches()) {
                HiveModel.Database db = model.database(m.group(1) != null ? m.group(1) : session.currentDb);
                return rows(List.of("tab_name"), db.tables.keySet().stream().map(n -> new String[]{n}).toList());
            }
            if ((m = DESCRIBE_FORMATTED.matcher(statement)).matches()) {
                return rows(List.of("col_name", "data_type", "comment"), describeFormatted(model.table(m.group(1), m.group(2), session)));
            }
            if ((m = SHOW_CREATE.matcher(statement)).matches()) {
                HiveModel.Table table = model.table(m.group(1), m.group(2), session);
                return rows(List.of("createtab_stmt"), createStatement(table).stream().map(l -> new String[]{l}).toList());
            }
            if ((m = SHOW_PARTITIONS.matcher(statement)).matches()) {
                HiveModel.Table table = model.table(m.group(1), m.group(2), session);
                if (table.partitionColumns.isEmpty()) {
                    throw new SQLException("Table " + table.name + " is not a partitioned table", "42000");
                }
                return rows(List.of("partition"), table.partitions.stream().map(p -> new String[]{p}).toList());
            }
        }
        throw new SQLException("Query not supported by the Hive stand-in: " + statement, "42000");
    }

    private static List<String[]> describeFormatted(HiveModel.Table table) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"# col_name", "data_type", "comment"});
        table.columns.forEach(c -> rows.add(new String[]{c.name(), c.type(), ""}));
        rows.add(new String[]{"", null, null});
        if (!table.partitionColumns.isEmpty()) {
            rows.add(new String[]{"# Partition Information", null, null});
            rows.add(new String[]{"# col_name", "data_type", "comment"});
            table.partitionColumns.forEach(c -> rows.add(new String[]{c.name(), c.type(), ""}));
            rows.add(new String[]{"", null, null});
        }
        rows.add(new String[]{"# Detailed Table Information", null, null});
        rows.add(new String[]{"Database:", table.db, null});
        // Owner type is fixed to USER here, while HiveServer2 reports the table's own owner type,
        // which can also be ROLE or GROUP. This block also leaves out rows HiveServer2 prints,
        // such as CreateTime, Retention, Compressed and Num Buckets.
        rows.add(new String[]{"OwnerType:", "USER", null});
        rows.add(new String[]{"Owner:", table.owner, null});
        rows.add(new String[]{"Location:", table.location, null});
        rows.add(new String[]{"Table Type:", table.external ? "EXTERNAL_TABLE" : "MANAGED_TABLE", null});
        rows.add(new String[]{"Table Parameters:", null, null});
        for (Map.Entry<String, String> parameter : table.parameters.entrySet()) {
            rows.add(new String[]{"", parameter.getKey(), parameter.getValue()});
        }
        rows.add(new String[]{"", null, null});
        rows.add(new String[]{"# Storage Information", null, null});
        List<String> formats = HiveModel.FORMATS.getOrDefault(table.format, HiveModel.FORMATS.get("TEXTFILE"));
        rows.add(new String[]{"SerDe Library:", formats.get(0), null});
        rows.add(new String[]{"InputFormat:", formats.get(1), null});
        rows.add(new String[]{"OutputFormat:", formats.get(2), null});
        return rows;
    }

    /** The table's definition from its stored columns, partition columns, format, location and properties, one line a row as HiveServer2 prints it. */
    private static List<String> createStatement(HiveModel.Table table) {
        List<String> lines = new ArrayList<>();
        lines.add("CREATE " + (table.external ? "EXTERNAL " : "") + "TABLE `" + table.db + "`.`" + table.name + "`(");
        lines.addAll(list(table.columns.stream().map(c -> "`" + c.name() + "` " + c.type().toLowerCase()).toList(), ")"));
        if (!table.partitionColumns.isEmpty()) {
            lines.add("PARTITIONED BY ( ");
            lines.addAll(list(table.partitionColumns.stream().map(c -> "`" + c.name() + "` " + c.type().toLowerCase()).toList(), ")"));
        }
        List<String> formats = HiveModel.FORMATS.getOrDefault(table.format, HiveModel.FORMATS.get("TEXTFILE"));
        lines.addAll(List.of("ROW FORMAT SERDE ", "  '" + formats.get(0) + "' ", "STORED AS INPUTFORMAT ", "  '" + formats.get(1) + "' ",
                "OUTPUTFORMAT ", "  '" + formats.get(2) + "'", "LOCATION", "  '" + table.location + "'"));
        // HiveServer2 leaves out the properties that the table type and the statistics stand for
        List<String> properties = table.parameters.entrySet().stream().filter(p -> !List.of("EXTERNAL", "totalSize").contains(p.getKey()))
                .map(p -> "'" + p.getKey() + "'='" + p.getValue() + "'").toList();
        if (!properties.isEmpty()) {
            lines.add("TBLPROPERTIES (");
            lines.addAll(list(properties, ")"));
        }
        return lines;
    }

    /** Indented items, each but the last followed by ", ", the last by the closing text. */
    private static List<String> list(List<String> items, String close) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) lines.add("  " + items.get(i) + (i < items.size() - 1 ? ", " : close));
        return lines;
    }

    /** A forward-only result set over the rows; columns are found by position (1-based) or by label. */
    static ResultSet rows(List<String> labels, List<String[]> rows) {
        int[] cursor = {-1};
        InvocationHandler metaData = (proxy, method, args) -> switch (method.getName()) {
            case "getColumnCount" -> labels.size();
            case "getColumnName", "getColumnLabel" -> labels.get((Integer) args[0] - 1);
            case "getColumnType" -> java.sql.Types.VARCHAR;
            default -> throw new SQLFeatureNotSupportedException("ResultSetMetaData." + method.getName());
        };
        InvocationHandler handler = (proxy, method, args) -> switch (method.getName()) {
            case "next" -> ++cursor[0] < rows.size();
            case "getString", "getObject" -> {
                if (cursor[0] < 0 || cursor[0] >= rows.size()) throw new SQLException("No current row");
                int column = args[0] instanceof Integer i ? i : labels.indexOf(((String) args[0]).toLowerCase()) + 1;
                if (column < 1 || column > labels.size()) throw new SQLException("Invalid column " + args[0]);
                yield rows.get(cursor[0])[column - 1];
            }
            // A label that is not a column gives 0 here, whereas the JDBC findColumn throws an
            // SQLException.
            case "findColumn" -> labels.indexOf(((String) args[0]).toLowerCase()) + 1;
            case "getMetaData" -> Proxy.newProxyInstance(HiveQueries.class.getClassLoader(), new Class<?>[]{ResultSetMetaData.class}, metaData);
            // Closing does nothing and isClosed stays false, while a JDBC result set reports true
            // after close and then rejects reads.
            case "close" -> null;
            case "isClosed" -> false;
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "HiveStandInResultSet" + labels;
            default -> throw new SQLFeatureNotSupportedException("ResultSet." + method.getName());
        };
        return (ResultSet) Proxy.newProxyInstance(HiveQueries.class.getClassLoader(), new Class<?>[]{ResultSet.class}, handler);
    }
}

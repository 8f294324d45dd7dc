/*
 * Reads Hive metadata over one JDBC connection and turns it into domain objects: database names
 * and descriptions, table names, and per-table details. For a table, createHiveTableWithProperties
 * walks the DESCRIBE FORMATTED rows. When a row's first column names a known section, it hands the
 * same ResultSet to that section's parser, which moves the cursor past the section so the outer
 * loop resumes after it. The CREATE TABLE text and, for partitioned tables, the partition list
 * come from separate queries afterwards. Every SQLException is rethrown as a HiveScannerException.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HiveScanner {
    /**
     * Names are removed by exact, case-sensitive match, so "SYS" would be kept.
     */
    private static final Set<String> IGNORED_DATABASES = new HashSet<>(Arrays.asList("information_schema", "sys"));
    static final String DATABASE_QUERY_COLUMN_NAME = "database_name";
    static final String TABLE_QUERY_COLUMN_NAME = "tab_name";
    /**
     * Keys must equal the first column of a DESCRIBE FORMATTED row exactly, with no trimming. The
     * method references bind to this instance at construction, and each parser writes into
     * whatever builder it is handed.
     */
    private final Map<String, BiConsumer<HiveTable.HiveTableBuilder, ResultSet>> mainSectionParsers = Map.ofEntries(
            Map.entry("# Partition Information", this::parsePartitionInformation),
            Map.entry("# Detailed Table Information", this::parseDetailedTableInformation),
            Map.entry("# Storage Information", this::parseStorageInformation));
    private final Connection connection;

    /**
     * Lists the names of all databases except the ignored ones.
     *
     * @return the names of all databases except the ignored ones.
     */
    public Set<String> listDatabaseNames()  {
        Set<String> databases = new HashSet<>();

        try (Statement stmt = connection.createStatement()) {
            final ResultSet resultSet = stmt.executeQuery("SHOW DATABASES");

            while (resultSet.next()) {
                databases.add(resultSet.getString(DATABASE_QUERY_COLUMN_NAME));
            }
        } catch (SQLException e) {
            throw new HiveScannerException("Exception while querying database names", e);
        }

        // Ignored names are dropped only after all rows are read; the set has already collapsed
        // any repeated names.
        databases.removeAll(IGNORED_DATABASES);

        return databases;
    }

    /**
     * Runs one DESCRIBE DATABASE EXTENDED query per name from listDatabaseNames, and each returned
     * row becomes one HiveDatabase carrying that name. The first failing query aborts the whole
     * listing, so no partial set is returned.
     */
    public Set<HiveDatabase> listHiveDatabases() {
        Set<HiveDatabase> hiveDatabases = new HashSet<>();

        final Set<String> databaseNames = listDatabaseNames();

        for (String databaseName : databaseNames) {
            try (Statement stmt = connection.createStatement()) {
                final ResultSet resultSet = stmt.executeQuery("DESCRIBE DATABASE EXTENDED %s".formatted(databaseName));

                while (resultSet.next()) {
                    hiveDatabases.add(
                            HiveDatabase.builder()
                                    .name(databaseName)
                                    .locationUri(resultSet.getString("location"))
                                    .owner(resultSet.getString("owner_name"))
                                    .ownerType(resultSet.getString("owner_type"))
                                    .build()
                    );
                }
            } catch (SQLException e) {
                throw new HiveScannerException("Exception while calling describe database", e);
            }
        }

        return hiveDatabases;
    }

    /**
     * Lists the names of each table in a database using the existing connection.
     *
     * @param databaseName the name of the database.
     * @return the names of each table in the database.
     */
    public Set<String> listTablesForDatabaseUsingExistingConnection(String databaseName) {
        Set<String> tableNames = new HashSet<>();

        try {
            try (Statement stmt = connection.createStatement()) {
                ResultSet resultSet = stmt.executeQuery("SHOW TABLES FROM %s".formatted(databaseName));

                while (resultSet.next()) {
                    tableNames.add(resultSet.getString(TABLE_QUERY_COLUMN_NAME));
                }
            }
        } catch (SQLException e) {
            throw new HiveScannerException("Querying hive tables for database %s has failed.".formatted(databaseName), e);
        }

        return tableNames;
    }

    /**
     * The database's id is copied into hiveDatabaseId here, so a database without an id yields a
     * null hiveDatabaseId.
     */
    public HiveTable createHiveTableWithProperties(final HiveDatabase database, final String tableName, final ClusterPK clusterPK) {
        HiveTable.HiveTableBuilder builder = HiveTable.builder().tblName(tableName).clusterId(clusterPK).hiveDatabase(database).hiveDatabaseId(database.getId());

        try (Statement stmt = connection.createStatement()) {
            final ResultSet resultSet = stmt.executeQuery("DESCRIBE FORMATTED %s.%s".formatted(database.getName(), tableName));

            while (resultSet.next()) {
                // Only a first column that exactly matches a section header triggers a parser. The
                // parser consumes the section's rows itself, so this loop never sees them.
                final Optional<BiConsumer<HiveTable.HiveTableBuilder, ResultSet>> currentParser = Optional.ofNullable(mainSectionParsers.get(resultSet.getString(1)));
                currentParser.ifPresent(parser -> parser.accept(builder, resultSet));
            }
        } catch (SQLException e) {
            throw new HiveScannerException("Connection to Hive failed in createHiveTableWithProperties.", e);
        }

        builder.createStatement(fetchCreateStatement(database.getName(), tableName));

        HiveTable table = builder.build();

        // isPartitioned stays null when the output had no "# Partition Information" section, and
        // Boolean.TRUE.equals treats that as not partitioned. The list returned by getPartitions
        // must accept additions.
        if (Boolean.TRUE.equals(table.getIsPartitioned())) {
            table.getPartitions().addAll(fetchPartitions(database.getName(), tableName, table.getLocationUri()));
        }

        return table;
    }

    /**
     * Each result row is one line of the DDL. The lines are joined with "\n", and no rows gives an
     * empty string.
     */
    String fetchCreateStatement(String database, String tableName) {
        try (Statement stmt = connection.createStatement(); ResultSet resultSet = stmt.executeQuery("SHOW CREATE TABLE %s.%s".formatted(database, tableName))) {
            List<String> lines = new ArrayList<>();

            while (resultSet.next()) {
                lines.add(resultSet.getString(1));
            }

            return lines.stream().collect(Collectors.joining("\n"));
        } catch (SQLException e){
            throw new HiveScannerException("Exception while fetching CREATE TABLE statement for %s.%s".formatted(database, tableName), e);
        }
    }

    /**
     * Rows with a null or empty spec are skipped. Each remaining spec gets a location derived from
     * the table location rather than read from Hive.
     */
    List<HiveTablePartition> fetchPartitions(String databaseName, String tableName, String tableLocationUri) {
        List<HiveTablePartition> partitions = new ArrayList<>();

        try (Statement stmt = connection.createStatement(); ResultSet resultSet = stmt.executeQuery("SHOW PARTITIONS %s.%s".formatted(databaseName, tableName))) {

            while (resultSet.next()) {
                String partitionSpec = resultSet.getString(1);
                if (partitionSpec != null && !partitionSpec.isEmpty()) {
                    partitions.add(HiveTablePartition.builder()
                            .partitionSpec(partitionSpec)
                            .locationUri(derivePartitionLocation(tableLocationUri, partitionSpec))
                            .build());
                }
            }
        } catch (SQLException e) {
            throw new HiveScannerException("Exception while fetching partitions for %s.%s".formatted(databaseName, tableName), e);
        }
        return partitions;
    }

    /**
     * Example: table location "/warehouse/sales/" and spec "region=eu" give
     * "/warehouse/sales/region=eu", because one trailing slash is dropped before joining. A null
     * or empty table location returns the spec unchanged.
     */
    static String derivePartitionLocation(String tableLocationUri, String partitionSpec) {
        if (tableLocationUri == null || tableLocationUri.isEmpty()) {
            return partitionSpec;
        }

        String base = tableLocationUri.endsWith("/")
                ? tableLocationUri.substring(0, tableLocationUri.length() - 1)
                : tableLocationUri;

        return base + "/" + partitionSpec;
    }

    /**
     * Counts partition columns. Example: the rows after the header are a skipped row, then
     * "region", "year" and an empty row, which gives partitionCount 2 and isPartitioned true. The
     * ending empty or null row is consumed here.
     */
    void parsePartitionInformation(HiveTable.HiveTableBuilder builder, ResultSet resultSet) {
        try {
            List<String> partitions = new ArrayList<>();

            // Skips the row directly after the section header without reading it.
            resultSet.next();
            while (resultSet.next()) {
                String partitionInformation = Optional.ofNullable(resultSet.getString(1)).orElse("");
                if (partitionInformation.isEmpty()) {
                    break;
                }
                partitions.add(partitionInformation);
            }

            builder.isPartitioned(!partitions.isEmpty());
            builder.partitionCount((long) partitions.size());
        } catch (SQLException e) {
            throw new HiveScannerException("Exception in parsePartitionInformation.", e);
        }
    }

    /**
     * Reads label rows (label in column 1, value in column 2, both trimmed) until the section
     * ends. The "Table Parameters:" entry ignores its value and instead runs a nested parse over
     * the following rows of the same ResultSet.
     */
    void parseDetailedTableInformation(HiveTable.HiveTableBuilder builder, ResultSet resultSet) {
        final Map<String, Consumer<String>> innerMapper = Map.ofEntries(
                Map.entry("Owner:", builder::owner),
                Map.entry("OwnerType:", builder::ownerType),
                Map.entry("Location:", builder::locationUri),
                Map.entry("Table Parameters:", s -> parseTableParameters(builder, resultSet)),
                Map.entry("Table Type:", builder::tblType)
        );

        innerParser(resultSet, innerMapper, 0);
    }

    /**
     * Column offset 1 shifts the key to column 2 and the value to column 3, and parsing ends when
     * column 2 is null or empty. transactional becomes true only for "true" in any letter case. A
     * non-numeric totalSize makes Long.parseLong throw NumberFormatException, which is not wrapped
     * here.
     */
    void parseTableParameters(HiveTable.HiveTableBuilder builder, ResultSet resultSet) {
        final Map<String, Consumer<String>> innerMapper = Map.ofEntries(
                Map.entry("transactional", s -> builder.transactional(Boolean.parseBoolean(s))),
                Map.entry("totalSize", s -> builder.tblSize(Long.parseLong(s)))
        );

        innerParser(resultSet, innerMapper, 1);
    }

    /**
     * Only the serde library and output format are kept; other storage rows are read and passed
     * over until the first empty label.
     */
    void parseStorageInformation(HiveTable.HiveTableBuilder builder, ResultSet resultSet) {
        final Map<String, Consumer<String>> mapperFunctions = Map.ofEntries(
                Map.entry("SerDe Library:", builder::serdeLibrary),
                Map.entry("OutputFormat:", builder::tblFormat)
        );

        innerParser(resultSet, mapperFunctions, 0);
    }

    /**
     * Moves forward from the current row and feeds each trimmed value to the consumer registered
     * for the trimmed label at column 1+offset. Returns when the rows run out, or after handling a
     * row whose label is null or empty; that ending row is left as the current row.
     */
    private static void innerParser(ResultSet resultSet, Map<String, Consumer<String>> mapperFunctions, int columnOffset) {
        try {
            Optional<String> firstColumn;
            do {
                if (!resultSet.next()) {
                    return;
                }

                firstColumn = Optional.ofNullable(resultSet.getString(1 + columnOffset));
                final Optional<String> secondColumn = Optional.ofNullable(resultSet.getString(2 + columnOffset));

                // Unknown labels, including the empty label of the ending row, find no consumer
                // and are ignored.
                final Optional<Consumer<String>> currentMapper = Optional.ofNullable(mapperFunctions.get(firstColumn.orElse("").trim()));
                currentMapper.ifPresent(func -> func.accept(secondColumn.orElse("").trim()));

                // The label is read again because a consumer such as the Table Parameters one may
                // have moved the cursor. The loop test must look at the row the cursor now sits
                // on.
                firstColumn = Optional.ofNullable(resultSet.getString(1 + columnOffset));
            } while (!firstColumn.orElse("").isEmpty());
        } catch (SQLException e) {
            throw new HiveScannerException("Exception while parsing resultSet.", e);
        }
    }

}

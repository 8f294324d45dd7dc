/*
 * Describes a migration as source and target database descriptions plus the tables to move, and
 * its default methods turn these into the HMS-Mirror objects a strategy works with. Only the two
 * permitted request records can implement it. Each default method builds new objects on every
 * call, so changing a returned connection or mirror does not affect later calls.
 */
package com.wellerix.utils.hmsm.cma.plugin.strategies;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.PlatformType;
import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.DatabaseDto;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/* Interface for migration requests. */
public sealed interface MigrationRequest
        permits SchemaOnlyMigrationRequest, StorageMigrationRequest {
    DatabaseDto sourceDb();

    DatabaseDto targetDb();

    List<TableDto> tablesToMigrate();

    boolean skipOptimization();

    default ConnectionDto sourceConnection() {
        // Upper-casing lets lowercase input match the enum constant. An unknown name throws
        // IllegalArgumentException, and a null platform type throws NullPointerException.
        PlatformType platformType =
                PlatformType.valueOf(sourceDb().platformType().toUpperCase());
        ConnectionDto sourceConnection = new ConnectionDto();
        sourceConnection.setPlatformType(platformType);
        return sourceConnection;
    }

    default ConnectionDto targetConnection() {
        PlatformType platformType =
                PlatformType.valueOf(targetDb().platformType().toUpperCase());
        ConnectionDto targetConnection = new ConnectionDto();
        targetConnection.setPlatformType(platformType);
        // Only the target side is marked create-if-not-exists, since the target database is the
        // one being created.
        targetConnection.setCreateIfNotExists(true);
        return targetConnection;
    }

    default DBMirror getDbMirror() {
        // Helper method to get a DBMirror for the source database
        DBMirror dbMirror = new DBMirror();
        dbMirror.setKey(sourceDb().name());
        // Key and name are both the source database name. In the property map that follows, Map.of
        // rejects null values, so a null location, owner name or owner type on either database
        // throws NullPointerException.
        dbMirror.setName(sourceDb().name());
        // Set properties
        dbMirror.setProperties(Map.of(
            Environment.LEFT, Map.of(
                "DB_NAME", sourceDb().name(),
                "LOCATION", sourceDb().location(),
                "OWNER_NAME", sourceDb().ownerName(),
                "OWNER_TYPE", sourceDb().ownerType()
            ),
            Environment.RIGHT, Map.of(
                "DB_NAME", targetDb().name(),
                "LOCATION", targetDb().location(),
                "OWNER_NAME", targetDb().ownerName(),
                "OWNER_TYPE", targetDb().ownerType()
            )
        ));
        // The target name is wrapped in backticks and any backtick inside it is doubled, so a name
        // like my`db becomes `my``db` and cannot end the identifier early.
        dbMirror.getSql(Environment.RIGHT).add(new Pair("Create Database", "CREATE DATABASE IF NOT EXISTS %s".formatted(quoteIdentifier(targetDb().name()))));
        // Objects.equals compares the two locations as text. With source location /a and target
        // location /b, an ALTER setting /b is added; with equal locations only the CREATE is
        // emitted.
        if (!Objects.equals(sourceDb().location(), targetDb().location())) {
            dbMirror.getSql(Environment.RIGHT).add(new Pair("Alter Database Location", "ALTER DATABASE %s SET LOCATION '%s'".formatted(quoteIdentifier(targetDb().name()), escapeStringLiteral(targetDb().location()))));
        }
        return dbMirror;
    }

    private static String quoteIdentifier(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    private static String escapeStringLiteral(String value) {
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added before
        // each quote would be doubled as well. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    default List<TableMirror> getTableMirrors() {
        // Helper method to get TableMirrors for all tables to migrate
        return tablesToMigrate().stream().map(table -> {
            TableMirror tableMirror = new TableMirror();
            tableMirror.setKey(table.name());
            tableMirror.setName(table.name());
            // The database name is the target's, so each table mirror belongs to the database
            // named on the target side, which can differ from the source.
            tableMirror.setDbName(targetDb().name());
            // Populate LEFT environment with source table definition
            EnvironmentTable leftEnvTable = new EnvironmentTable();
            leftEnvTable.setName(table.name());
            // LEFT is marked as existing with the request's definition and RIGHT as not existing,
            // which describes a table still to be created on the target.
            leftEnvTable.setExists(true);
            leftEnvTable.setDefinition(table.definition());
            // Add partitions if available
            if (table.partitions() != null) {
                leftEnvTable.setPartitions(table.partitions());
            }

            EnvironmentTable rightEnvTable = new EnvironmentTable();
            rightEnvTable.setName(table.name());
            rightEnvTable.setExists(false);

            // Map.of returns an unmodifiable map, so no environment can be added or replaced
            // later. TRANSFER and SHADOW start as empty tables.
            tableMirror.setEnvironments(Map.of(
                Environment.LEFT, leftEnvTable,
                Environment.RIGHT, rightEnvTable,
                Environment.TRANSFER, new EnvironmentTable(),
                Environment.SHADOW, new EnvironmentTable()
            ));
            return tableMirror;
        }).toList();
    }
}

/*
 * Pins the single rules both strategies rest on, mostly through small requests built by the
 * schemaOnly and storage helpers and read back through actions. Namespace swapping is checked
 * directly on NamespaceUtils, and partition specs on TranslatorService from the shared context.
 * Everything else is checked through the SQL a strategy returns or the message of a failed
 * response. schemaOnly keeps the database name and only changes the namespace. storage lets each
 * test pick both names, the transfer type and the warehouse, which may be null.
 */
package com.wellerix.utils.hmsm.cma.plugin;

import static com.wellerix.utils.hmsm.cma.plugin.TrySample.SOURCE_NS;
import static com.wellerix.utils.hmsm.cma.plugin.TrySample.TARGET_NS;
import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.domain.MigrateACID;
import com.wellerix.utils.hms.mirror.domain.Warehouse;
import com.wellerix.utils.hms.mirror.service.TranslatorService;
import com.wellerix.utils.hms.util.NamespaceUtils;
import com.wellerix.utils.hmsm.cma.plugin.strategies.DataTransferType;
import com.wellerix.utils.hmsm.cma.plugin.strategies.MigrationResponse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationStrategy;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationStrategy;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the bundles rest on: where locations and partitions go, how definitions are changed
 * for the target, and the errors recorded for tables that cannot be moved.
 */
class LocationAndPartitionRulesTest {


    @Test
    void locationsMoveToTheTargetNamespaceOrAlignWithTheWarehouse() {
        assertThat(NamespaceUtils.replaceNamespace("hdfs://nn1:8020/data/t", "s3a://lake/")).isEqualTo("s3a://lake/data/t");
        // A path without a namespace simply gets the new one in front.
        assertThat(NamespaceUtils.replaceNamespace("/data/t", "hdfs://ns2")).isEqualTo("hdfs://ns2/data/t");
        // A bare path yields null, not an empty string.
        assertThat(NamespaceUtils.getNamespace("/data/t")).isNull();

        // a blank newLocation (the master's "none") keeps the path on the target namespace
        assertThat(schemaOnly("sales", List.of(TrySample.customers(" "))).sqls())
                .anyMatch(pair -> pair.getAction().contains("LOCATION\n'hdfs://tgt-ns/data/customers'"));

        // default database: no <db>.db directory; a qualified directory keeps its namespace; a managed
        // table without a managed directory keeps its path (not strict)
        Warehouse externalOnly = new Warehouse();
        externalOnly.setExternalDirectory("s3a://wh/external/");
        assertThat(actions(storage("default", "default", List.of(TrySample.customers(""), TrySample.orders()),
                DataTransferType.REPLICATION, externalOnly))).contains(
                "ALTER TABLE `customers` SET LOCATION \"s3a://wh/external/customers\"",
                "ALTER TABLE `orders` SET LOCATION \"hdfs://tgt-ns/warehouse/tablespace/managed/hive/sales.db/orders\"");

        // a table already at its target gets no statement
        MigrationResponse inPlace = TrySample.bean(StorageMigrationStrategy.class).build(StorageMigrationRequest.builder()
                .sourceDb(TrySample.db("sales", SOURCE_NS)).targetDb(TrySample.db("sales", SOURCE_NS))
                .tablesToMigrate(List.of(TrySample.customers(""))).dataTransferType(DataTransferType.NONE).build());
        // Target and source use the same namespace here, so the location worked out for customers
        // equals its current one.
        assertThat(actions(inPlace)).noneMatch(sql -> sql.contains("SET LOCATION"));

        // a table with its own newLocation keeps the engine's statements of other tables, even with a
        // name that is part of every statement
        TableDto t = TrySample.table("t", SOURCE_NS + "/data/t", "s3a://lake/t", null,
                "CREATE EXTERNAL TABLE `t`(\n`id` int)\nLOCATION\n'" + SOURCE_NS + "/data/t'");
        assertThat(actions(storage("sales", "sales", List.of(t, TrySample.customers("")), DataTransferType.REPLICATION, null)))
                .contains("ALTER TABLE `customers` SET LOCATION \"hdfs://tgt-ns/data/customers\"",
                        "ALTER TABLE `t` SET LOCATION \"s3a://lake/t\"")
                .doesNotContain("ALTER TABLE `t` SET LOCATION \"hdfs://tgt-ns/data/t\"");
    }

    @Test
    void partitionsFollowTheirTableAndAreWrittenAsPartitionClauses() {
        TranslatorService translator = TrySample.bean(TranslatorService.class);
        // Each key=value segment becomes a backticked column and a single-quoted value, joined by
        // a comma and a space, in the order of the path.
        assertThat(translator.toPartitionSpec("yr=2024/region=us")).isEqualTo("`yr`='2024', `region`='us'");
        // Values are URL-decoded (%3A becomes a colon), and a single quote inside a value is
        // escaped with a backslash.
        assertThat(translator.toPartitionSpec("ts=2024-01-01 00%3A00%3A00/who=O'x"))
                .isEqualTo("`ts`='2024-01-01 00:00:00', `who`='O\\'x'");

        // a partition outside the table directory keeps its own path on the target namespace
        TableDto events = TrySample.events();
        events.partitions().put("dt=2023-12-31", SOURCE_NS + "/archive/events/2023-12-31");
        // endsWith is used because the clause is one line inside the multi-line ALTER statement;
        // only the namespace of the archive path changes.
        assertThat(actions(schemaOnly("sales", List.of(events)))).anyMatch(sql ->
                sql.endsWith("PARTITION (`dt`='2023-12-31') LOCATION 'hdfs://tgt-ns/archive/events/2023-12-31'"));

        // partitions of a transactional table come with its data, not by location
        TableDto acidEvents = TrySample.table("acid_events", SOURCE_NS + "/m/acid_events", "",
                Map.of("dt=1", SOURCE_NS + "/m/acid_events/dt=1"), """
                        CREATE TABLE `acid_events`(
                        `id` int)
                        PARTITIONED BY (
                        `dt` string)
                        LOCATION
                        'hdfs://src-ns:8020/m/acid_events'
                        TBLPROPERTIES (
                        'transactional'='true')""");
        // Only the absence of partition statements is checked; the CREATE of acid_events itself is
        // not inspected.
        assertThat(actions(schemaOnly("sales", List.of(acidEvents)))).noneMatch(sql -> sql.contains("ADD IF NOT EXISTS"));
    }

    @Test
    void definitionsAreMadeFitForTheTarget() {
        // a managed table that is not transactional becomes an external purge table and so takes
        // the caller's new location
        TableDto legacy = TrySample.table("legacy", SOURCE_NS + "/w/legacy", "s3a://lake/legacy", null, """
                CREATE TABLE `sales.legacy`(
                `id` int)
                LOCATION 'hdfs://src-ns:8020/w/legacy'
                TBLPROPERTIES (
                'numRows'='7',
                'comment'='kept')""");
        assertThat(actions(schemaOnly("sales", List.of(legacy)))).contains("""
                CREATE EXTERNAL TABLE IF NOT EXISTS `legacy`(
                `id` int)
                LOCATION
                's3a://lake/legacy'
                TBLPROPERTIES (
                'comment'='kept',
                'external.table.purge'='true')""");

        // views and (with ACID migration off) transactional tables are left out, the rest goes on
        TableDto view = TrySample.table("v", SOURCE_NS + "/v", "", null, "CREATE VIEW `v` AS SELECT 1");
        // A freshly built MigrateACID is passed, and the expected output shows that with it orders
        // is left out.
        MigrationResponse response = TrySample.bean(SchemaOnlyMigrationStrategy.class).build(
                SchemaOnlyMigrationRequest.builder().sourceDb(TrySample.db("sales", SOURCE_NS))
                        .targetDb(TrySample.db("sales", TARGET_NS))
                        .tablesToMigrate(List.of(view, TrySample.orders(), TrySample.customers("")))
                        .migrateACID(new MigrateACID()).build());
        assertThat(response.status()).isEqualTo("SUCCESS");
        // The filter needs TABLE so CREATE DATABASE is not counted; of view, orders and customers
        // exactly one table statement, the customers one, must remain.
        assertThat(actions(response)).filteredOn(sql -> sql.startsWith("CREATE") && sql.contains("TABLE"))
                .singleElement().asString().startsWith("CREATE EXTERNAL TABLE IF NOT EXISTS `customers`(");
    }

    @Test
    void tablesThatCannotBeMovedFailTheStorageBundleWithTheirError() {
        // With SQL transfer the storage bundle fails, naming the table as sales.customers and
        // pointing to replication.
        assertThat(storage("sales", "sales", List.of(TrySample.customers("")), DataTransferType.SQL, null).message())
                .isEqualTo("Data movement SQL is not done by the storage migration of sales.customers;"
                        + " it moves locations of data copied by replication (DISTCP)");

        Warehouse same = new Warehouse();
        same.setExternalDirectory("/warehouse/hive");
        // The two directories differ only by a trailing slash and still count as the same; the
        // message quotes the external one.
        same.setManagedDirectory("/warehouse/hive/");
        assertThat(storage("sales", "sales", List.of(TrySample.customers("")), DataTransferType.REPLICATION, same).message())
                .isEqualTo("The external and managed warehouse directories must differ: /warehouse/hive");

        // The definition ends after its columns without a LOCATION line, so the storage bundle
        // fails naming sales.n.
        TableDto noLocation = TrySample.table("n", SOURCE_NS + "/n", "", null, "CREATE EXTERNAL TABLE `n`(\n`id` int)");
        MigrationResponse failed = storage("sales", "sales", List.of(noLocation), DataTransferType.REPLICATION, null);
        assertThat(failed.status()).isEqualTo("FAILED");
        assertThat(failed.message()).isEqualTo("The definition of sales.n has no LOCATION");
    }

    private static MigrationResponse schemaOnly(String db, List<TableDto> tables) {
        // Source and target get the same database name; only the namespace differs.
        return TrySample.bean(SchemaOnlyMigrationStrategy.class).build(SchemaOnlyMigrationRequest.builder()
                .sourceDb(TrySample.db(db, SOURCE_NS)).targetDb(TrySample.db(db, TARGET_NS))
                .tablesToMigrate(tables).build());
    }

    private static MigrationResponse storage(String sourceDb, String targetDb, List<TableDto> tables,
                                             DataTransferType transfer, Warehouse warehouse) {
        // The namespaces are always SOURCE_NS and TARGET_NS; transfer and warehouse are passed as
        // given, null included.
        return TrySample.bean(StorageMigrationStrategy.class).build(StorageMigrationRequest.builder()
                .sourceDb(TrySample.db(sourceDb, SOURCE_NS)).targetDb(TrySample.db(targetDb, TARGET_NS))
                .tablesToMigrate(tables).dataTransferType(transfer).warehouse(warehouse).build());
    }

    private static List<String> actions(MigrationResponse response) {
        // sqls may be null, and it is read as an empty list so that contains and noneMatch still
        // run on it.
        return response.sqls() == null ? List.of() : response.sqls().stream().map(Pair::getAction).toList();
    }
}

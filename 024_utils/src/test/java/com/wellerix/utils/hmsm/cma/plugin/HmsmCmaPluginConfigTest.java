/*
 * Runs the schema-only and storage strategies, taken from the shared Spring context in TrySample,
 * against the three sample tables and checks the SQL they return. Each test builds a request with
 * the strategy's builder and calls build. It then reads the response status and maps each returned
 * Pair to its action string before asserting on order, count or text. The find helper picks the
 * first statement with a given prefix. When none matches, it fails with the whole list, so the
 * failure shows what was produced.
 */
package com.wellerix.utils.hmsm.cma.plugin;

import static com.wellerix.utils.hmsm.cma.plugin.TrySample.SOURCE_NS;
import static com.wellerix.utils.hmsm.cma.plugin.TrySample.TARGET_NS;
import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.domain.Warehouse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.DataTransferType;
import com.wellerix.utils.hmsm.cma.plugin.strategies.MigrationResponse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationStrategy;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationStrategy;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The two strategies as the agent gets them: from a context that imports HmsmCmaPluginConfig.
 */
class HmsmCmaPluginConfigTest {


    @Test
    void schemaOnlyBundleCreatesDatabaseTablesAndPartitionsOnTheTarget() {
        // Source and target share the database name sales but differ in namespace, so every
        // location that has no new location of its own is expected to move from src-ns:8020 to
        // tgt-ns.
        MigrationResponse response = TrySample.bean(SchemaOnlyMigrationStrategy.class).build(
                SchemaOnlyMigrationRequest.builder()
                        .sourceDb(TrySample.db("sales", SOURCE_NS))
                        .targetDb(TrySample.db("sales", TARGET_NS))
                        .tablesToMigrate(List.of(TrySample.customers("s3a://lake/customers"), TrySample.orders(),
                                TrySample.events()))
                        .build());

        assertThat(response.status()).isEqualTo("SUCCESS");
        // Only the action of each Pair is compared; nothing else a Pair holds is checked here.
        List<String> sqls = response.sqls().stream().map(Pair::getAction).toList();
        // The two database statements must open the list in this order, ahead of any table
        // statement; the location is the one TrySample.db builds for the target namespace.
        assertThat(sqls).startsWith("CREATE DATABASE IF NOT EXISTS `sales`",
                "ALTER DATABASE `sales` SET LOCATION 'hdfs://tgt-ns/warehouse/tablespace/external/hive/sales.db'");
        // Four CREATE statements in all: one database and three tables, so one more or one fewer
        // table statement breaks this count.
        assertThat(sqls).filteredOn(sql -> sql.startsWith("CREATE ")).hasSize(4);
        String customers = find(sqls, "CREATE EXTERNAL TABLE IF NOT EXISTS `customers`(");
        assertThat(customers).contains("LOCATION\n's3a://lake/customers'\nTBLPROPERTIES (")
                .doesNotContain("src-ns", "transient_lastDdlTime");
        // orders has a blank new location, so it keeps its directory and only swaps src-ns:8020
        // for tgt-ns; it stays a plain CREATE TABLE, keeps transactional and loses the statistics
        // properties.
        assertThat(find(sqls, "CREATE TABLE IF NOT EXISTS `orders`("))
                .contains("LOCATION\n'hdfs://tgt-ns/warehouse/tablespace/managed/hive/sales.db/orders'")
                .contains("'transactional'='true'").doesNotContain("numRows", "COLUMN_STATS_ACCURATE");
        // events had numFiles as its only property, and the expected statement has no
        // TBLPROPERTIES clause at all.
        assertThat(find(sqls, "CREATE EXTERNAL TABLE IF NOT EXISTS `events`("))
                .contains("LOCATION\n'hdfs://tgt-ns/warehouse/tablespace/external/hive/sales.db/events'")
                .doesNotContain("TBLPROPERTIES");
        // All three partitions go into one statement, one PARTITION line each, in the insertion
        // order of the LinkedHashMap built by TrySample.events, each at its source path under the
        // target namespace.
        assertThat(find(sqls, "ALTER TABLE events ADD IF NOT EXISTS")).isEqualTo("""
                ALTER TABLE events ADD IF NOT EXISTS
                PARTITION (`dt`='2024-01-01') LOCATION 'hdfs://tgt-ns/warehouse/tablespace/external/hive/sales.db/events/dt=2024-01-01'
                PARTITION (`dt`='2024-01-02') LOCATION 'hdfs://tgt-ns/warehouse/tablespace/external/hive/sales.db/events/dt=2024-01-02'
                PARTITION (`dt`='2024-01-03') LOCATION 'hdfs://tgt-ns/warehouse/tablespace/external/hive/sales.db/events/dt=2024-01-03'""");
    }

    @Test
    void storageBundleMovesEachTableAndRenamesIntoTheTargetDatabase() {
        // The warehouse directories are bare paths; the expected locations below show them placed
        // under tgt-ns and followed by the target database directory sales_new.db.
        Warehouse warehouse = new Warehouse();
        warehouse.setExternalDirectory("/warehouse/external");
        warehouse.setManagedDirectory("/warehouse/managed");
        MigrationResponse response = TrySample.bean(StorageMigrationStrategy.class).build(
                StorageMigrationRequest.builder()
                        .sourceDb(TrySample.db("sales", SOURCE_NS))
                        .targetDb(TrySample.db("sales_new", TARGET_NS))
                        .tablesToMigrate(List.of(TrySample.customers("s3a://lake/customers"), TrySample.orders(),
                                TrySample.events()))
                        .dataTransferType(DataTransferType.REPLICATION)
                        .warehouse(warehouse)
                        .build());

        assertThat(response.status()).isEqualTo("SUCCESS");
        List<String> sqls = response.sqls().stream().map(Pair::getAction).toList();
        // Derived as tgt-ns plus /warehouse/external plus /sales_new.db plus /events.
        String events = "hdfs://tgt-ns/warehouse/external/sales_new.db/events";
        // Database statements are filtered out and containsExactly fixes the order: USE of the
        // source database, then SET LOCATION for orders and events with each partition right after
        // its table, then customers with its own location, then one RENAME per table in request
        // order.
        assertThat(sqls).filteredOn(sql -> !sql.startsWith("CREATE DATABASE") && !sql.startsWith("ALTER DATABASE"))
                .containsExactly(
                        "USE `sales`",
                        "ALTER TABLE `orders` SET LOCATION \"hdfs://tgt-ns/warehouse/managed/sales_new.db/orders\"",
                        "ALTER TABLE `events` SET LOCATION \"" + events + "\"",
                        "ALTER TABLE `events` PARTITION (`dt`='2024-01-01') SET LOCATION \"" + events + "/dt=2024-01-01\"",
                        "ALTER TABLE `events` PARTITION (`dt`='2024-01-02') SET LOCATION \"" + events + "/dt=2024-01-02\"",
                        "ALTER TABLE `events` PARTITION (`dt`='2024-01-03') SET LOCATION \"" + events + "/dt=2024-01-03\"",
                        "ALTER TABLE `customers` SET LOCATION \"s3a://lake/customers\"",
                        "ALTER TABLE `sales`.`customers` RENAME TO `sales_new`.`customers`",
                        "ALTER TABLE `sales`.`orders` RENAME TO `sales_new`.`orders`",
                        "ALTER TABLE `sales`.`events` RENAME TO `sales_new`.`events`");

        // Hive folds database names to lower case, so Sales to sales is the same database: no renames
        MigrationResponse sameDb = TrySample.bean(StorageMigrationStrategy.class).build(StorageMigrationRequest.builder()
                .sourceDb(TrySample.db("Sales", SOURCE_NS)).targetDb(TrySample.db("sales", TARGET_NS))
                .tablesToMigrate(List.of(TrySample.orders())).dataTransferType(DataTransferType.REPLICATION).build());
        // This request has no warehouse and still has to succeed.
        assertThat(sameDb.status()).isEqualTo("SUCCESS");
        assertThat(sameDb.sqls()).map(Pair::getAction).noneMatch(sql -> sql.contains("RENAME TO"));
    }

    @Test
    void tableWithoutDefinitionFailsBothBundlesWithTheEngineError() {
        // ghost has an empty new location, no partitions and a definition made of one blank line.
        var blank = TrySample.table("ghost", SOURCE_NS + "/data/ghost", "", null, " ");

        MigrationResponse schemaOnly = TrySample.bean(SchemaOnlyMigrationStrategy.class).build(
                SchemaOnlyMigrationRequest.builder().sourceDb(TrySample.db("sales", SOURCE_NS))
                        .targetDb(TrySample.db("sales", TARGET_NS)).tablesToMigrate(List.of(blank)).build());
        MigrationResponse storage = TrySample.bean(StorageMigrationStrategy.class).build(
                StorageMigrationRequest.builder().sourceDb(TrySample.db("sales", SOURCE_NS))
                        .targetDb(TrySample.db("sales", TARGET_NS)).tablesToMigrate(List.of(blank))
                        .dataTransferType(DataTransferType.REPLICATION).build());

        // Both strategies must fail with the identical message naming source database and table,
        // so a change to that text must hold for both.
        for (MigrationResponse response : List.of(schemaOnly, storage)) {
            assertThat(response.status()).isEqualTo("FAILED");
            assertThat(response.message()).isEqualTo("Table sales.ghost has no definition (SHOW CREATE TABLE)");
        }
    }

    /**
     * Returns only the first match; later statements with the same prefix are not looked at.
     */
    private static String find(List<String> sqls, String prefix) {
        return sqls.stream().filter(sql -> sql.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("No statement starts with " + prefix + " in " + sqls));
    }
}

/*
 * Holds the one Spring context the tests share and the request data they send. The context is
 * built when the class is first initialized, and bean looks types up in it, so every test uses the
 * same context. db, customers, orders and events build DTOs whose definition is SHOW CREATE TABLE
 * text split into one entry per line by table. orders and events format their LOCATION from the
 * same string used as the DTO location, while customers writes its path out literally.
 */
package com.wellerix.utils.hmsm.cma.plugin;

import com.wellerix.utils.hmsm.cma.plugin.strategies.model.DatabaseDto;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugin as the agent wires it (a context importing HmsmCmaPluginConfig), shared by the tests,
 * and the request data of the tries: database sales with an external table, a transactional managed
 * table and an external table of three partitions, as SHOW CREATE TABLE prints them.
 */
final class TrySample {

    /**
     * The source namespace has a port and the target has none, so the expected SQL shows at once
     * which namespace a location ended in.
     */
    static final String SOURCE_NS = "hdfs://src-ns:8020";
    static final String TARGET_NS = "hdfs://tgt-ns";
    /**
     * Directory of sales in the external warehouse, under which events and its partitions are
     * placed.
     */
    static final String DB_DIR = "/warehouse/tablespace/external/hive/sales.db";

    /**
     * Built during class initialization, the first time any test touches TrySample.
     */
    private static final AnnotationConfigApplicationContext CONTEXT =
            new AnnotationConfigApplicationContext(HmsmCmaPluginConfig.class);

    private TrySample() {
    }

    static <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    static DatabaseDto db(String name, String namespace) {
        return DatabaseDto.builder().name(name).location(namespace + "/warehouse/tablespace/external/hive/" + name + ".db")
                .ownerName("hive").ownerType("USER").platformType("cdp7_1").hcfsNamespace(namespace).build();
    }

    static TableDto customers(String newLocation) {
        // The new location is passed through as given, so tests can use a path, an empty string or
        // a blank; the \s escapes keep the trailing spaces that a text block would otherwise
        // strip.
        return table("customers", SOURCE_NS + "/data/customers", newLocation, null, """
                CREATE EXTERNAL TABLE `sales`.`customers`(
                  `id` int,\s
                  `name` string)
                ROW FORMAT SERDE\s
                  'org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe'\s
                STORED AS INPUTFORMAT\s
                  'org.apache.hadoop.mapred.TextInputFormat'\s
                OUTPUTFORMAT\s
                  'org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat'
                LOCATION
                  'hdfs://src-ns:8020/data/customers'
                TBLPROPERTIES (
                  'bucketing_version'='2',\s
                  'transient_lastDdlTime'='1700000000')""");
    }

    static TableDto orders() {
        String location = SOURCE_NS + "/warehouse/tablespace/managed/hive/sales.db/orders";
        return table("orders", location, "", null, """
                CREATE TABLE `orders`(
                  `id` bigint,\s
                  `amount` decimal(10,2))
                ROW FORMAT SERDE\s
                  'org.apache.hadoop.hive.ql.io.orc.OrcSerde'\s
                STORED AS INPUTFORMAT\s
                  'org.apache.hadoop.hive.ql.io.orc.OrcInputFormat'\s
                OUTPUTFORMAT\s
                  'org.apache.hadoop.hive.ql.io.orc.OrcOutputFormat'
                LOCATION
                  '%s'
                TBLPROPERTIES (
                  'COLUMN_STATS_ACCURATE'='{"BASIC_STATS":"true"}',\s
                  'numRows'='42',\s
                  'transactional'='true',\s
                  'transactional_properties'='default')""".formatted(location));
    }

    static TableDto events() {
        String location = SOURCE_NS + DB_DIR + "/events";
        Map<String, String> partitions = new LinkedHashMap<>();
        // The LinkedHashMap keeps the days in insertion order, which the expected partition
        // statements depend on.
        for (String day : List.of("2024-01-01", "2024-01-02", "2024-01-03")) {
            partitions.put("dt=" + day, location + "/dt=" + day);
        }
        return table("events", location, "", partitions, """
                CREATE EXTERNAL TABLE `events`(
                  `id` bigint)
                PARTITIONED BY (\s
                  `dt` string)
                STORED AS PARQUET
                LOCATION
                  '%s'
                TBLPROPERTIES (
                  'numFiles'='3')""".formatted(location));
    }

    static TableDto table(String name, String location, String newLocation, Map<String, String> partitions,
                          String createStatement) {
        // split("\n") gives one entry per line, and a blank definition yields a single entry;
        // wrapping in ArrayList gives a mutable list, where List.of alone is immutable.
        return TableDto.builder().name(name).location(location).newLocation(newLocation)
                .definition(new ArrayList<>(List.of(createStatement.split("\n")))).partitions(partitions).build();
    }
}

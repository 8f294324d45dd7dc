/*
 * Holds a fixed, ordered table of MCP tool definitions and turns a tool call's arguments into a
 * REST request path. Each entry pairs a tool name, a description and a JSON Schema for its
 * arguments with an HTTP method and a path template. A caller finds an entry by name with
 * findByName, then passes it and the call's argument map to resolvePath. resolvePath fills
 * {placeholder} segments from matching arguments and appends the rest as a query string. Each
 * entry's bodyParam steers that split: null sends every leftover argument to the query, a named
 * field is kept out of the URL, and "*" returns the template untouched. All state is static and
 * built once when the class loads, so lookups need no setup.
 */
package com.wellerix.utils.hms.mirror.mcp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Static catalog of MCP tool definitions that map to HMS Mirror REST API endpoints.
 * Each entry defines the tool name, description, input schema, and API mapping.
 */
public class HmsMirrorToolCatalog {

    /**
     * Immutable record representing a single MCP tool and its API mapping.
     *
     * @param name        MCP tool name (e.g. "list-connections")
     * @param description description for AI context
     * @param inputSchema JSON Schema string for declared input parameters
     * @param httpMethod  HTTP method (GET, POST, PUT, DELETE)
     * @param pathTemplate URL path template with {placeholders}
     * @param bodyParam   body parameter name; null for GET/DELETE/no-body POST; "*" for auto-body; explicit name for specific field
     */
    public record ToolEntry(String name, String description, String inputSchema,
                            String httpMethod, String pathTemplate, String bodyParam) {

        /** Convenience factory for tools that send no request body. */
        public static ToolEntry readOnly(String name, String description, String inputSchema,
                                         String httpMethod, String pathTemplate) {
            // Passing null as bodyParam means resolvePath treats every argument that does not fill
            // a placeholder as a query parameter. The four report tools at the end of TOOLS are
            // built this way. For example, get-report-artifact with key and filename consumes both
            // into its template, so nothing is left for the query string.
            return new ToolEntry(name, description, inputSchema, httpMethod, pathTemplate, null);
        }

        /** Convenience factory for tools that send the given argument as request body. */
        public static ToolEntry withBody(String name, String description, String inputSchema,
                                         String httpMethod, String pathTemplate, String bodyParam) {
            // Builds exactly what the canonical constructor would build from the same arguments;
            // the factory name only marks intent at the call site. With "data" as bodyParam,
            // resolvePath leaves the data argument out of the query string. With "*", resolvePath
            // skips path and query work altogether and returns the bare template.
            return new ToolEntry(name, description, inputSchema, httpMethod, pathTemplate, bodyParam);
        }
    }

    /**
     * Schema for tools that declare no inputs, used only with templates that contain no braces,
     * such as /v1/connections or /v1/jobs. Nothing in this class checks arguments against a
     * schema. Any argument a caller still sends is appended by resolvePath as a query parameter,
     * because every entry using this schema has a null bodyParam.
     */
    private static final String NO_ARGS_SCHEMA =
            "{ \"type\": \"object\", \"properties\": {}, \"required\": [] }";

    /** Build an input schema for tools that take a single string id parameter. */
    private static String idArgSchema(String description) {
        // Declares exactly one required string property named id. It lines up with the {id}
        // placeholder in the template of each entry that uses it, so resolvePath consumes the id
        // argument into the path instead of the query. The description is spliced between quotes
        // as given, so it must already be valid text inside a JSON string literal. Every caller in
        // TOOLS passes a short plain phrase such as Connection ID to test.
        return "{ \"type\": \"object\", \"properties\": { \"id\": { \"type\": \"string\", \"description\": \"" +
               description + "\" } }, \"required\": [\"id\"] }";
    }

    /**
     * Built with List.of, so the list cannot be modified and holds no null element; findByName
     * scans it in declaration order. All 35 names are distinct. Each schema's property names match
     * the template: id, connectionKey, databaseName, connectionType, key and filename fill braces.
     * data is the body for the create and update tools, and only execute-job uses "*". Example:
     * update-connection with id x and a data object resolves to /v1/connections/x, and data stays
     * out of the query.
     */
    public static final List<ToolEntry> TOOLS = List.of(
            // ── Connections ─────────────────────────────────────────────

            new ToolEntry("list-connections",
                    "List all configured cluster connections with their type, platform, and connection status",
                    NO_ARGS_SCHEMA, "GET", "/v1/connections", null),

            new ToolEntry("get-connection",
                    "Get full details of a specific cluster connection including HS2 URI, namespace, and platform type",
                    idArgSchema("Connection ID"), "GET", "/v1/connections/{id}", null),

            new ToolEntry("test-connection",
                    "Test connectivity to a configured cluster and report success or failure details",
                    idArgSchema("Connection ID to test"), "POST", "/v1/connections/{id}/test", null),

            new ToolEntry("get-connection-troubleshooting",
                    "Get troubleshooting knowledge base for diagnosing connection issues. " +
                    "Call this when a connection test fails or a user reports connection problems. " +
                    "Returns curated Q&As covering common errors and solutions for the specified connection type.",
                    "{ \"type\": \"object\", \"properties\": { " +
                    "\"connectionType\": { \"type\": \"string\", " +
                    "\"enum\": [\"HCFS\", \"HS2\", \"METASTORE_DIRECT\"], " +
                    "\"description\": \"The type of connection to get troubleshooting context for: " +
                    "HCFS (Hadoop filesystem), HS2 (HiveServer2), or METASTORE_DIRECT (metastore database)\" } }, " +
                    "\"required\": [\"connectionType\"] }",
                    "GET", "/v1/connections/troubleshooting-context/{connectionType}", null),

            ToolEntry.withBody("create-connection",
                    "Create a new cluster connection using ConnectionRequest format (flat fields). " +
                    "Provide name and platformType at minimum. The connection defines how HMS-Mirror connects " +
                    "to a Hadoop/Hive cluster for migration operations.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"ConnectionRequest object. Supports flat field format for all connection properties.\",\n" +
                    "      \"properties\": {\n" +
                    "        \"name\": { \"type\": \"string\", \"description\": \"Unique name for the connection. Used as the primary identifier and fallback key for RocksDB storage. This name is referenced by jobs to identify which connection to use.\" },\n" +
                    "        \"description\": { \"type\": \"string\", \"description\": \"Optional description explaining the purpose and environment of this connection (e.g., 'Production left cluster - CDP 7.1.9').\" },\n" +
                    "        \"environment\": { \"type\": \"string\", \"enum\": [\"DEV\", \"TEST\", \"PROD\", \"UAT\", \"STAGING\"], \"description\": \"Environment classification for this connection. Used for organizing connections by deployment stage.\" },\n" +
                    "        \"platformType\": { \"type\": \"string\", \"enum\": [\"HDP2\", \"HDP3\", \"CDH5\", \"CDH6\", \"CDP\", \"CDP_PVC\"], \"description\": \"Platform type of the Hadoop/Hive cluster. Determines version-specific behavior and compatibility settings. Common values include CDP, HDP, CDH for various Cloudera and Hortonworks distributions.\" },\n" +
                    "        \"hcfsConfigProfileKey\": { \"type\": \"string\", \"description\": \"Reference to an HCFS Configuration Profile for this connection. The profile defines the HCFS namespace, Hadoop configuration files (core-site.xml, etc.), and optional Kerberos credentials. Required for HCFS operations.\" },\n" +
                    "        \"hs2Connected\": { \"type\": \"boolean\", \"description\": \"Flag indicating whether HiveServer2 connection should be established for this cluster. When true, hs2Uri and credentials must be provided. HiveServer2 is used for executing Hive queries. Default: false.\" },\n" +
                    "        \"hs2Uri\": { \"type\": \"string\", \"description\": \"JDBC connection URI for HiveServer2. Must start with 'jdbc:hive2://'. May include Kerberos principal and other connection parameters. Required when hs2Connected is true. Example: 'jdbc:hive2://hiveserver.example.com:10000/default;principal=hive/_HOST@EXAMPLE.COM'.\" },\n" +
                    "        \"hs2Username\": { \"type\": \"string\", \"description\": \"Username for HiveServer2 authentication. Not required for Kerberos-based authentication.\" },\n" +
                    "        \"hs2Password\": { \"type\": \"string\", \"description\": \"Password for HiveServer2 authentication. Stored securely and can be encrypted. Not required for Kerberos-based authentication.\" },\n" +
                    "        \"hs2ConnectionProperties\": { \"type\": \"object\", \"additionalProperties\": { \"type\": \"string\" }, \"description\": \"Additional JDBC connection properties for HiveServer2. Key-value pairs passed to the JDBC driver (e.g., useSSL=true, socketTimeout=60000).\" },\n" +
                    "        \"hs2KerberosCredentialKey\": { \"type\": \"string\", \"description\": \"Reference to a Kerberos Credential for HiveServer2 authentication. When set, uses the referenced credential's keytab for Kerberos authentication instead of relying on system-wide kinit. Only applicable when the HS2 URI contains a principal parameter.\" },\n" +
                    "        \"metastoreDirectEnabled\": { \"type\": \"boolean\", \"description\": \"Enable direct JDBC connection to the Hive metastore database. When enabled, metadata operations bypass HiveServer2 for improved performance. Requires direct network access to the metastore database. Default: false.\" },\n" +
                    "        \"metastoreDirectUri\": { \"type\": \"string\", \"description\": \"JDBC connection URI for direct metastore database access. Format depends on database type (MySQL, MariaDB, PostgreSQL, Oracle). Required when metastoreDirectEnabled is true. Example: 'jdbc:mysql://metastore-db.example.com:3306/hive_metastore'.\" },\n" +
                    "        \"metastoreDirectType\": { \"type\": \"string\", \"enum\": [\"MYSQL\", \"POSTGRES\", \"ORACLE\", \"MARIADB\"], \"description\": \"Type of metastore database backend. Determines JDBC driver and SQL dialect.\" },\n" +
                    "        \"metastoreDirectUsername\": { \"type\": \"string\", \"description\": \"Username for metastore database authentication.\" },\n" +
                    "        \"metastoreDirectPassword\": { \"type\": \"string\", \"description\": \"Password for metastore database authentication. Stored securely and can be encrypted.\" },\n" +
                    "        \"metastoreDirectMinConnections\": { \"type\": \"integer\", \"description\": \"Minimum number of connections to maintain in the metastore database connection pool. Lower values reduce resource usage but may increase latency. Default: 3.\" },\n" +
                    "        \"metastoreDirectMaxConnections\": { \"type\": \"integer\", \"description\": \"Maximum number of connections allowed in the metastore database connection pool. Higher values support more concurrent operations but consume more database resources. Default: 10.\" },\n" +
                    "        \"partitionDiscoveryAuto\": { \"type\": \"boolean\", \"description\": \"Enable automatic partition discovery for tables. When enabled, partitions are automatically detected and added to the metastore without explicit ALTER TABLE commands. Default: false.\" },\n" +
                    "        \"partitionDiscoveryInitMSCK\": { \"type\": \"boolean\", \"description\": \"Run MSCK REPAIR TABLE during initialization to discover and add missing partitions. Useful for tables with many pre-existing partitions on the file system. Default: false.\" },\n" +
                    "        \"partitionBucketLimit\": { \"type\": \"integer\", \"description\": \"Maximum number of partitions to process per table in a single operation. Prevents memory issues when working with heavily partitioned tables. Set to null for unlimited (use with caution on large tables). Default: 100.\" },\n" +
                    "        \"createIfNotExists\": { \"type\": \"boolean\", \"description\": \"Create databases and tables with IF NOT EXISTS clause to prevent errors if they already exist. Recommended for idempotent migrations and disaster recovery scenarios. Default: true.\" },\n" +
                    "        \"enableAutoTableStats\": { \"type\": \"boolean\", \"description\": \"Enable automatic computation of table-level statistics (e.g., row count, total size) after table creation. Improves query optimization but increases migration time. Default: false.\" },\n" +
                    "        \"enableAutoColumnStats\": { \"type\": \"boolean\", \"description\": \"Enable automatic computation of column-level statistics (e.g., min/max values, distinct counts) after table creation. Provides more granular optimization but significantly increases migration time. Default: false.\" },\n" +
                    "        \"warehouse\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Warehouse directory configuration for connection with managed and external directories.\",\n" +
                    "          \"properties\": {\n" +
                    "            \"source\": { \"type\": \"string\", \"enum\": [\"PLAN\", \"ENVIRONMENT\", \"GLOBAL\", \"LEGACY\"], \"description\": \"Indicates where this warehouse configuration originates from. GLOBAL: Uses global/default settings. PLAN: Uses plan-specified settings. ENVIRONMENT: Uses cluster environment defaults. LEGACY: Pre-Hive 3 single warehouse model.\" },\n" +
                    "            \"externalDirectory\": { \"type\": \"string\", \"description\": \"Base directory path for EXTERNAL tables. Path should NOT include the database name - HMS-Mirror appends '<database>.db' automatically. For cloud storage, include the full URI scheme (e.g., 's3a://bucket/warehouse/external'). Common patterns: CDP uses '/warehouse/tablespace/external/hive'.\" },\n" +
                    "            \"managedDirectory\": { \"type\": \"string\", \"description\": \"Base directory path for MANAGED (ACID/transactional) tables. Path should NOT include the database name - HMS-Mirror appends '<database>.db' automatically. Only applicable for Hive 3+ clusters. Common patterns: CDP uses '/warehouse/tablespace/managed/hive'.\" }\n" +
                    "          }\n" +
                    "        }\n" +
                    "      },\n" +
                    "      \"required\": [\"name\", \"platformType\"]\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"data\"]\n" +
                    "}\n",
                    "POST", "/v1/connections", "data"),

            ToolEntry.withBody("update-connection",
                    "Update an existing cluster connection. Provide the full ConnectionRequest with updated fields. Same field structure as create-connection.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"id\": { \"type\": \"string\", \"description\": \"Connection key/ID to update\" },\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"Updated ConnectionRequest object with same fields as create-connection\"\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"id\", \"data\"]\n" +
                    "}\n",
                    "PUT", "/v1/connections/{id}", "data"),

            new ToolEntry("delete-connection",
                    "Delete a cluster connection",
                    idArgSchema("Connection ID to delete"), "DELETE", "/v1/connections/{id}", null),

            // Connection metadata discovery (live HS2 browse, used to ground database/filter plans)
            new ToolEntry("list-databases",
                    "List all databases accessible through a connection's HiveServer2 endpoint. " +
                    "Use this to validate that database names exist on the cluster before building a dataset definition. " +
                    "The connection must have been tested successfully (via test-connection) before calling this tool.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"connectionKey\": { \"type\": \"string\", \"description\": \"Key/ID of the connection to query for databases. The connection must have HS2 enabled and have been tested successfully.\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"connectionKey\"]\n" +
                    "}\n",
                    "GET", "/v1/connections/{connectionKey}/databases", null),

            new ToolEntry("list-tables",
                    "List all tables in a specific database for a connection's HiveServer2 endpoint. " +
                    "Use this to validate table scope, verify table names, and inform include/exclude filter patterns before creating a dataset definition. " +
                    "The connection must have been tested successfully (via test-connection) before calling this tool.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"connectionKey\": { \"type\": \"string\", \"description\": \"Key/ID of the connection to query. The connection must have HS2 enabled and have been tested successfully.\" },\n" +
                    "    \"databaseName\": { \"type\": \"string\", \"description\": \"Name of the database to list tables from. Must be an exact database name (use list-databases to discover available databases).\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"connectionKey\", \"databaseName\"]\n" +
                    "}\n",
                    "GET", "/v1/connections/{connectionKey}/databases/{databaseName}/tables", null),

            new ToolEntry("get-table-type-summary",
                    "Get a count-based summary of table types in a database. " +
                    "Returns counts for each category: EXTERNAL, EXTERNAL_PURGE, MANAGED_ACID, MANAGED_NON_ACID, VIEW, ICEBERG, NON_NATIVE. " +
                    "Use this to determine which migration configuration is needed for a database — e.g., whether ACID migration, Iceberg conversion, or external table handling is required. " +
                    "The connection must have been tested successfully (via test-connection) before calling this tool.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"connectionKey\": { \"type\": \"string\", \"description\": \"Key/ID of the connection to query. The connection must have HS2 enabled and have been tested successfully.\" },\n" +
                    "    \"databaseName\": { \"type\": \"string\", \"description\": \"Name of the database to summarize. Must be an exact database name (use list-databases to discover available databases).\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"connectionKey\", \"databaseName\"]\n" +
                    "}\n",
                    "GET", "/v1/connections/{connectionKey}/databases/{databaseName}/table-type-summary", null),

            // ── Configuration ───────────────────────────────────────────

            new ToolEntry("list-configs",
                    "List all migration configurations with their strategy and settings",
                    NO_ARGS_SCHEMA, "GET", "/v1/config", null),

            new ToolEntry("get-config",
                    "Get details of a specific migration configuration",
                    idArgSchema("Configuration ID"), "GET", "/v1/config/{id}", null),

            new ToolEntry("list-strategies",
                    "List all available data migration strategies (SCHEMA_ONLY, SQL, EXPORT_IMPORT, etc.)",
                    NO_ARGS_SCHEMA, "GET", "/v1/config/strategies", null),

            ToolEntry.withBody("create-config",
                    "Create a new migration configuration (ConfigLiteDto) with optimization settings. Note: data strategy is set on the Job, not the config. " +
                    "The configuration captures all essential migration parameters including table handling, ACID migration, " +
                    "Iceberg conversion, view migration, optimization settings, and data transfer configuration.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"ConfigLiteDto object representing HMS-Mirror migration settings. This is the primary configuration unit stored in RocksDB and used across the API for creating, updating, and executing migration jobs.\",\n" +
                    "      \"properties\": {\n" +
                    // Top-level fields
                    "        \"name\": { \"type\": \"string\", \"description\": \"Human-readable name for this configuration. This is the primary identifier displayed in the UI and used as the default storage key if no explicit key is provided. The name should be descriptive of the migration purpose (e.g., 'prod-to-cdp-analytics'). Names must be unique across all saved configurations. This field is required when creating a new configuration.\" },\n" +
                    "        \"description\": { \"type\": \"string\", \"description\": \"Free-form text description explaining the purpose, scope, and any special considerations for this configuration. Use this field to document: what databases/tables this config is designed for, the migration strategy being used, any special settings, who created it and when.\" },\n" +
                    "        \"migrateNonNative\": { \"type\": \"boolean\", \"description\": \"Controls whether non-native Hive tables are included in migration. Non-native tables are those backed by external storage handlers such as HBase (org.apache.hadoop.hive.hbase.HBaseStorageHandler), Druid, Kudu, or custom storage handlers. When enabled (true): these tables are processed and their metadata is migrated, though data transfer depends on the underlying storage system. When disabled (false, default): non-native tables are skipped entirely. Note: Migrating non-native tables requires the target cluster to have the same storage handler libraries installed and configured.\" },\n" +
                    "        \"createIfNotExists\": { \"type\": \"boolean\", \"description\": \"Adds 'IF NOT EXISTS' clause to all CREATE DATABASE and CREATE TABLE statements generated during migration. When enabled (true, default): statements will not fail if the object already exists, making migrations idempotent and safe to re-run. When disabled (false): statements will fail if objects exist, useful when you want strict control and explicit failure on conflicts. Recommended: Enable for disaster recovery, incremental migrations, and development environments.\" },\n" +
                    "        \"enableAutoTableStats\": { \"type\": \"boolean\", \"description\": \"Enables automatic computation of table-level statistics after table creation and data loading. Statistics include: numRows, rawDataSize, totalSize, numFiles. When enabled (true): HMS-Mirror adds 'ANALYZE TABLE ... COMPUTE STATISTICS' after data migration, improving query optimizer decisions. When disabled (false, default): no statistics are computed, reducing migration time but potentially degrading query performance until statistics are manually computed.\" },\n" +
                    "        \"enableAutoColumnStats\": { \"type\": \"boolean\", \"description\": \"Enables automatic computation of column-level statistics after table creation and data loading. Column statistics include: min/max values, number of nulls, distinct value count, and average column size. When enabled (true): HMS-Mirror adds 'ANALYZE TABLE ... COMPUTE STATISTICS FOR COLUMNS' after data migration. When disabled (false, default): only table-level statistics are computed (if enableAutoTableStats is true). Requires enableAutoTableStats to also be enabled.\" },\n" +
                    "        \"saveWorkingTables\": { \"type\": \"boolean\", \"description\": \"Controls whether intermediate/working tables created during migration are retained or cleaned up. During certain migration strategies (SQL, HYBRID, EXPORT_IMPORT), HMS-Mirror creates temporary transfer tables to stage data. When enabled (true): these intermediate tables (prefixed with 'hms_mirror_transfer_' or 'hms_mirror_shadow_') are kept after migration completes. When disabled (false, default): intermediate tables are automatically dropped after successful migration. Warning: Enabling this doubles storage requirements during migration.\" },\n" +
                    "        \"copyAvroSchemaUrls\": { \"type\": \"boolean\", \"description\": \"Controls whether Avro schema URLs are preserved during table migration. Avro tables often store their schema definitions in external locations referenced via the 'avro.schema.url' table property. When enabled (true): the schema URL property is copied to the target table. When disabled (false, default): the schema URL is not copied. Important: Ensure the schema URL is accessible from the target cluster.\" },\n" +
                    "        \"forceExternalLocation\": { \"type\": \"boolean\", \"description\": \"Forces explicit LOCATION clause in generated CREATE TABLE statements rather than relying on database default directories. When enabled (true): every table DDL includes an explicit LOCATION pointing to the computed target path. When disabled (false, default): tables inherit location from their database's default directory. Important for EXTERNAL tables where data location must be explicitly controlled, and for storage migration scenarios where data locations differ from defaults.\" },\n" +
                    // icebergConversion
                    "        \"icebergConversion\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Configuration for converting Hive tables to Apache Iceberg format during migration. Iceberg is a high-performance table format for huge analytic datasets providing features like hidden partitioning, schema evolution, time travel, and atomic commits. Supported for SQL-based migration strategies and SCHEMA_ONLY (without distcp). Target cluster must have Iceberg support enabled (CDP 7.2+, Apache Hive 4, or Spark with Iceberg). Compatible source formats include Parquet, ORC, and Avro.\",\n" +
                    "          \"properties\": {\n" +
                    "            \"enable\": { \"type\": \"boolean\", \"description\": \"Enables Iceberg table conversion during migration. When enabled (true): Compatible Hive tables are converted to Iceberg table format on the target cluster. Conversion includes creating Iceberg table metadata, optionally converting file formats, and registering with the Iceberg catalog. When disabled (false, default): Tables remain as standard Hive tables. Prerequisites: (1) Target cluster supports Iceberg, (2) Using SQL or SCHEMA_ONLY strategy, (3) Source tables use compatible formats (Parquet/ORC/Avro) or will be converted.\" },\n" +
                    "            \"inplace\": { \"type\": \"boolean\", \"description\": \"Enables in-place Iceberg conversion within the source cluster's catalog, without data movement. When enabled (true): Uses Iceberg's in-place migration procedure to convert existing Hive tables to Iceberg format without copying data. The table's data files remain in place, and only metadata is transformed. When disabled (false, default): Data is copied during conversion. Prerequisites: (1) Source cluster supports Iceberg, (2) Source files are already in Iceberg-compatible format, (3) Single-cluster operation. Benefits: Faster conversion, no additional storage needed. Risks: Modifies source tables - ensure backups.\" },\n" +
                    "            \"version\": { \"type\": \"integer\", \"description\": \"Iceberg table format version to use for converted tables. Version 1: Original format, wider compatibility with older Iceberg readers. Version 2 (default): Adds row-level deletes, position deletes, and improved metadata handling. Recommendation: Use version 2 unless you need compatibility with older Iceberg installations. Most modern platforms (CDP 7.2+, Spark 3.x) support version 2.\" },\n" +
                    "            \"fileTypeTranslation\": { \"type\": \"string\", \"enum\": [\"SAME\", \"PARQUET\", \"ORC\", \"AVRO\", \"STANDARD\"], \"description\": \"Controls file format translation when converting to Iceberg. SAME: Preserve source format if Iceberg-compatible, otherwise convert to STANDARD. PARQUET: Convert all to Parquet. ORC: Convert all to ORC. AVRO: Convert all to Avro. STANDARD (default): Convert to Parquet, the most universally compatible format. Recommendation: Use STANDARD for maximum compatibility across query engines (Spark, Trino, Hive). Use SAME if source tables are already optimized for your workload.\" },\n" +
                    "            \"tableProperties\": { \"type\": \"object\", \"additionalProperties\": { \"type\": \"string\" }, \"description\": \"Additional Iceberg table properties to set during conversion. Properties are added to the CREATE TABLE statement. Common properties: 'write.format.default' (parquet/orc/avro), 'write.parquet.compression-codec' (snappy/gzip/zstd), 'write.metadata.compression-codec' (gzip/none), 'commit.retry.num-retries' (conflict retry count).\" }\n" +
                    "          }\n" +
                    "        },\n" +
                    // migrateACID
                    "        \"migrateACID\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Configuration for migrating ACID (transactional) tables. ACID tables provide full transactional semantics in Hive. Migration is complex due to format differences between Hive versions (ACIDv1 in Hive 1/2 vs ACIDv2 in Hive 3+).\",\n" +
                    "          \"properties\": {\n" +
                    "            \"on\": { \"type\": \"boolean\", \"description\": \"Enables ACID table migration. When enabled (true): ACID/transactional tables are included in the migration process. The migration method depends on other settings (downgrade, inplace). When disabled (false, default): ACID tables are skipped, and only non-ACID (EXTERNAL, MANAGED non-transactional) tables are migrated.\" },\n" +
                    "            \"only\": { \"type\": \"boolean\", \"description\": \"When enabled (true), ONLY ACID tables are migrated - all non-ACID tables (EXTERNAL, non-transactional MANAGED) are excluded from the migration. Useful when you want to handle ACID and non-ACID tables in separate passes. When disabled (false, default): Both ACID and non-ACID tables are processed (if 'on' is true). Automatically set to true when 'inplace' is enabled.\" },\n" +
                    "            \"downgrade\": { \"type\": \"boolean\", \"description\": \"Enables ACID-to-EXTERNAL table downgrade during migration. When enabled (true): ACID tables are converted to EXTERNAL tables with 'external.table.purge=true' (data is deleted when table is dropped). This removes transactional overhead while preserving drop-deletes-data behavior. Use cases: (1) target cluster doesn't support ACID, (2) you want to remove transactional overhead for query performance, (3) migrating to a platform that handles transactions differently. Automatically enables 'on'. Default: false.\" },\n" +
                    "            \"inplace\": { \"type\": \"boolean\", \"description\": \"Enables in-place ACID operations on the source (LEFT) cluster only, without involving a target cluster. When enabled (true): Operations (like downgrade) are performed directly on the source cluster. Data is migrated from the ACID table to a transfer table, then the original is dropped and the transfer table is renamed. Use cases: (1) converting ACID to EXTERNAL within a single cluster, (2) preparing tables for later migration. Automatically enables 'on' and 'only'. WARNING: In-place operations modify the source cluster - ensure backups. Default: false.\" },\n" +
                    "            \"artificialBucketThreshold\": { \"type\": \"integer\", \"description\": \"Threshold for removing 'artificial' bucket definitions from ACID tables during migration. In Hive 1/2, ACID tables REQUIRED bucket definitions even when bucketing wasn't part of the table design. In Hive 3+, bucketing is optional. This setting removes bucket definitions when the bucket count is at or below the threshold. Default (2): Tables with 2 or fewer buckets have bucketing removed. Set to -1 to preserve ALL bucket definitions exactly as-is.\" },\n" +
                    "            \"partitionLimit\": { \"type\": \"integer\", \"description\": \"Maximum number of partitions allowed for ACID table migration. ACID table migration uses transfer tables and can be resource-intensive for highly-partitioned tables. Tables exceeding this partition limit are SKIPPED to prevent resource exhaustion (out-of-memory errors, excessive query times). Default (500): Reasonable limit for most cluster configurations. Tables that are skipped are flagged in the report for manual handling.\" }\n" +
                    "          }\n" +
                    "        },\n" +
                    // migrateVIEW
                    "        \"migrateVIEW\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Configuration for migrating Hive views. Views are virtual tables defined by SQL queries that reference underlying base tables. View migration recreates view definitions on the target cluster.\",\n" +
                    "          \"properties\": {\n" +
                    "            \"on\": { \"type\": \"boolean\", \"description\": \"Enables view migration during database migration operations. When enabled (true): HMS-Mirror includes CREATE VIEW statements in the migration scripts, recreating views on the target cluster after base tables are migrated. Note: When true this will ONLY migrate views and will NOT include tables. Views are processed in dependency order when possible. When disabled (false, default): Views are skipped entirely, only tables are migrated. Important: (1) all tables referenced by the view must exist on target before the view is created, (2) views are processed after all tables in the database, (3) cross-database view references require those databases to also be migrated.\" }\n" +
                    "          }\n" +
                    "        },\n" +
                    // optimization
                    "        \"optimization\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Query execution and data transfer optimization settings that control how HMS-Mirror generates and executes migration SQL. These settings affect performance, resource utilization, and data ordering during SQL-based migrations. Primarily apply to SQL, HYBRID, and EXPORT_IMPORT strategies.\",\n" +
                    "          \"properties\": {\n" +
                    "            \"sortDynamicPartitionInserts\": { \"type\": \"boolean\", \"description\": \"Controls partition data ordering during INSERT operations for partitioned tables. When enabled (true): Sets 'hive.optimize.sort.dynamic.partition=true', letting Hive's optimizer handle data sorting for partition writes. When disabled (false, default): Uses a PRESCRIPTIVE approach, adding explicit 'DISTRIBUTE BY' clauses to SQL statements to ensure data is properly distributed to partition writers. Recommendation: Leave disabled (default) for consistent behavior across Hive versions.\" },\n" +
                    "            \"skip\": { \"type\": \"boolean\", \"description\": \"Disables all HMS-Mirror query optimizations, generating plain SQL without optimization hints. When enabled (true): No DISTRIBUTE BY clauses added, no 'hive.optimize.sort.dynamic.partition' setting, no auto-tuning applied. Only user-specified overrides are applied. Use when you want complete control over query optimization or when HMS-Mirror optimizations conflict with your environment. Default: false.\" },\n" +
                    "            \"autoTune\": { \"type\": \"boolean\", \"description\": \"Enables automatic query parameter tuning based on table characteristics and cluster configuration. When enabled (true): HMS-Mirror analyzes table size, partition count, and file count to automatically set parameters like 'hive.exec.max.dynamic.partitions', 'mapreduce.job.reduces', and container sizes. When disabled (false, default): Uses default/configured values without automatic adjustment. May conflict with cluster-level resource policies. Default: false.\" },\n" +
                    "            \"compressTextOutput\": { \"type\": \"boolean\", \"description\": \"Enables compression for text file output during migration. When enabled (true): Adds 'SET hive.exec.compress.output=true' to migration queries, compressing output data written to text files. Reduces storage and network I/O but adds CPU overhead. When disabled (false, default): Text output is uncompressed. Has no effect on Parquet/ORC tables which have their own compression settings. Default: false.\" },\n" +
                    "            \"skipStatsCollection\": { \"type\": \"boolean\", \"description\": \"Skips automatic statistics collection after table creation and data loading. When enabled (true): No 'ANALYZE TABLE' commands are generated, speeding up migration but leaving tables without optimizer statistics. When disabled (false, default): HMS-Mirror includes statistics collection based on enableAutoTableStats and enableAutoColumnStats settings. Default: false.\" },\n" +
                    "            \"buildShadowStatistics\": { \"type\": \"boolean\", \"description\": \"Enables statistics collection on intermediate shadow/transfer tables used during migration. When enabled (true): Runs 'ANALYZE TABLE' on intermediate tables, which can help the optimizer with subsequent data movement queries. When disabled (false, default): Skips statistics on intermediate tables. Enable only for complex multi-step migrations. Default: false.\" }\n" +
                    "          }\n" +
                    "        },\n" +
                    // transfer
                    "        \"transfer\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Configuration controlling data transfer mechanics during migration. Includes naming conventions for intermediate objects, directory paths for temporary storage, warehouse configurations for the target cluster, and storage migration settings. Central to how HMS-Mirror physically moves and organizes data during migration operations.\",\n" +
                    "          \"properties\": {\n" +
                    "            \"transferPrefix\": { \"type\": \"string\", \"description\": \"Naming prefix for intermediate transfer tables created during SQL and HYBRID migration strategies. When HMS-Mirror uses a two-phase migration (create transfer table, then rename), tables are temporarily named with this prefix. Example: for table 'sales', the transfer table would be 'hms_mirror_transfer_sales'. Change this prefix if it conflicts with existing naming conventions. Default: 'hms_mirror_transfer_'.\" },\n" +
                    "            \"shadowPrefix\": { \"type\": \"string\", \"description\": \"Naming prefix for shadow tables used during LINKED and SCHEMA_ONLY strategies. Shadow tables are metadata-only references to source data locations, allowing the target cluster to query source data directly. Default: 'hms_mirror_shadow_'.\" },\n" +
                    "            \"exportBaseDirPrefix\": { \"type\": \"string\", \"description\": \"Base HDFS/S3 directory path where Hive EXPORT operations write their output during EXPORT_IMPORT strategy. Each table's exported data is written to a subdirectory under this path. The path should be accessible from both source and target clusters. Default: '/apps/hive/warehouse/export_'.\" },\n" +
                    "            \"remoteWorkingDirectory\": { \"type\": \"string\", \"description\": \"Directory name for temporary working files during cross-cluster migrations (partition manifests, distcp plans, staging data). Default: 'hms_mirror_working'.\" },\n" +
                    // warehouse
                    "            \"warehouse\": {\n" +
                    "              \"type\": \"object\",\n" +
                    "              \"description\": \"Warehouse directory configuration defining the base storage locations for databases and tables on the target cluster. In Hive 3+, databases have two distinct location types: externalDirectory for EXTERNAL tables and managedDirectory for MANAGED/ACID tables. Important: Directory paths should NOT include the database name - HMS-Mirror automatically appends '<database>.db' to create the final database directory path.\",\n" +
                    "              \"properties\": {\n" +
                    "                \"source\": { \"type\": \"string\", \"enum\": [\"PLAN\", \"ENVIRONMENT\", \"GLOBAL\", \"LEGACY\"], \"description\": \"Indicates where this warehouse configuration originates from. GLOBAL: Uses global/default warehouse settings. PLAN: Uses warehouse settings specified in the execution plan. ENVIRONMENT: Uses cluster environment defaults. LEGACY: Pre-Hive 3 single warehouse model. Default: GLOBAL.\" },\n" +
                    "                \"externalDirectory\": { \"type\": \"string\", \"description\": \"Base directory path for EXTERNAL tables on the target cluster. Path should NOT include the database name - HMS-Mirror appends '<database>.db' automatically. For cloud storage, include the full URI scheme (e.g., 's3a://bucket/warehouse/external'). Common patterns: CDP uses '/warehouse/tablespace/external/hive', HDP uses '/apps/hive/warehouse'. Leave null to use the target cluster's default.\" },\n" +
                    "                \"managedDirectory\": { \"type\": \"string\", \"description\": \"Base directory path for MANAGED (ACID/transactional) tables on the target cluster. Path should NOT include the database name - HMS-Mirror appends '<database>.db' automatically. For cloud storage, include the full URI scheme. Common patterns: CDP uses '/warehouse/tablespace/managed/hive'. Only applicable for Hive 3+ clusters. Leave null to use the target cluster's default.\" }\n" +
                    "              }\n" +
                    "            },\n" +
                    // storageMigration
                    "            \"storageMigration\": {\n" +
                    "              \"type\": \"object\",\n" +
                    "              \"description\": \"Storage migration configuration controlling how data is physically moved between storage locations. Used when migrating data to new storage systems (e.g., HDFS to S3, on-prem to cloud) or relocating data within the same cluster. Only applicable with STORAGE_MIGRATION strategy.\",\n" +
                    "              \"properties\": {\n" +
                    "                \"translationType\": { \"type\": \"string\", \"enum\": [\"ALIGNED\", \"RELATIVE\"], \"description\": \"Determines how source table/partition locations are translated to target locations. RELATIVE (default): Maintains the relative path structure from the source, appending it to the target warehouse. Best for migrations that preserve directory hierarchy. ALIGNED: Maps locations to align with target warehouse conventions, placing tables under the database directory. Best for consolidating scattered data into standard warehouse layout.\" },\n" +
                    "                \"dataMovementStrategy\": { \"type\": \"string\", \"enum\": [\"SQL\", \"DISTCP\", \"HYBRID\"], \"description\": \"Specifies how data is physically moved between source and target locations. SQL (default): Uses Hive SQL INSERT statements, enabling format conversion. Best for smaller datasets. DISTCP: Generates Hadoop DistCp commands for direct file copying without transformation. Significantly faster for large datasets. HYBRID: Combines both approaches based on table characteristics.\" },\n" +
                    "                \"dataFlow\": { \"type\": \"string\", \"enum\": [\"PULL\", \"PUSH\"], \"description\": \"Controls the direction of data flow when using DISTCP strategy. PULL (default): DistCp jobs run on the TARGET cluster, pulling data from source. PUSH: DistCp jobs run on the SOURCE cluster, pushing data to target.\" },\n" +
                    "                \"skipDatabaseLocationAdjustments\": { \"type\": \"boolean\", \"description\": \"When enabled (true), the database's LOCATION and MANAGEDLOCATION properties will NOT be updated to reflect the new storage location after table migration. Default: false.\" },\n" +
                    "                \"createArchive\": { \"type\": \"boolean\", \"description\": \"When enabled (true): A new table is created at the target location, preserving the original table data at its source location. Creates a point-in-time copy. When disabled (false, default): Table metadata is updated to point to the new location. Warning: Enabling doubles storage requirements. Default: false.\" },\n" +
                    "                \"consolidateTablesForDistcp\": { \"type\": \"boolean\", \"description\": \"When enabled (true), tables from the same database are consolidated into optimized distcp commands. Reduces job count for many small tables. Trade-off: less granular error handling. Default: false.\" },\n" +
                    "                \"strict\": { \"type\": \"boolean\", \"description\": \"Controls error handling. When enabled (true, default): Any issues cause the entire migration to fail, preventing partial migrations. When disabled (false): Migration continues despite issues. Default: true.\" }\n" +
                    "              }\n" +
                    "            }\n" +
                    "          }\n" +
                    "        },\n" +
                    // ownershipTransfer
                    "        \"ownershipTransfer\": {\n" +
                    "          \"type\": \"object\",\n" +
                    "          \"description\": \"Configuration for transferring ownership metadata during migration. Ownership determines the user/principal recorded as the owner in Hive Metastore, which can affect authorization policies, audit logging, and access control.\",\n" +
                    "          \"properties\": {\n" +
                    "            \"database\": { \"type\": \"boolean\", \"description\": \"Enables database ownership transfer from source to target cluster. When enabled (true): The database OWNER property from the source is applied to the target database using ALTER DATABASE ... SET OWNER. When disabled (false, default): The user executing the migration becomes the database owner on the target. Note: Requires the migration user to have ALTER privilege on the target database.\" },\n" +
                    "            \"table\": { \"type\": \"boolean\", \"description\": \"Enables table ownership transfer from source to target cluster. When enabled (true): The table OWNER property from each source table is applied to the corresponding target table using ALTER TABLE ... SET OWNER. When disabled (false, default): The user executing the migration becomes the owner of all migrated tables. May significantly slow migrations with many tables due to additional ALTER statements.\" }\n" +
                    "          }\n" +
                    "        }\n" +
                    "      },\n" +
                    "      \"required\": [\"name\"]\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"data\"]\n" +
                    "}\n",
                    "POST", "/v1/config", "data"),

            ToolEntry.withBody("update-config",
                    "Update an existing migration configuration. Provide the full ConfigLiteDto with updated fields. Same field structure as create-config.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"id\": { \"type\": \"string\", \"description\": \"Configuration key/ID to update\" },\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"Updated ConfigLiteDto object with same fields as create-config\"\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"id\", \"data\"]\n" +
                    "}\n",
                    "PUT", "/v1/config/{id}", "data"),

            new ToolEntry("delete-config",
                    "Delete a migration configuration",
                    idArgSchema("Configuration ID to delete"), "DELETE", "/v1/config/{id}", null),

            // ── Datasets ───────────────────────────────────────────────

            new ToolEntry("list-datasets",
                    "List all defined dataset scopes (databases and table include/exclude filters)",
                    NO_ARGS_SCHEMA, "GET", "/v1/datasets", null),

            new ToolEntry("get-dataset",
                    "Get details of a specific dataset scope including database list and filters",
                    idArgSchema("Dataset ID"), "GET", "/v1/datasets/{id}", null),

            ToolEntry.withBody("create-dataset",
                    "Create a new dataset scope defining which databases and tables to include in migration. " +
                    "A dataset is a collection of databases and their associated tables for processing by HMS Mirror. " +
                    "Each database can contain either a specific list of tables or filter criteria to determine which tables to include.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"DatasetDto object. A dataset defines a collection of databases and their associated tables for processing by HMS Mirror.\",\n" +
                    "      \"properties\": {\n" +
                    // name, description at top level
                    "        \"name\": { \"type\": \"string\", \"description\": \"Unique name for the dataset. Used as the primary identifier and default storage key. The name should be descriptive (e.g., 'production-analytics'). Names must be unique across all saved datasets.\" },\n" +
                    "        \"description\": { \"type\": \"string\", \"description\": \"Optional description of the dataset explaining its purpose and scope (e.g., 'Production analytics databases for migration').\" },\n" +
                    // databases array
                    "        \"databases\": {\n" +
                    "          \"type\": \"array\",\n" +
                    "          \"description\": \"List of DatabaseSpec objects. Each defines a database to include in the migration, with optional table selection criteria. Databases can specify either an explicit list of tables OR filter criteria (not both).\",\n" +
                    "          \"items\": {\n" +
                    "            \"type\": \"object\",\n" +
                    "            \"description\": \"Specification for a database within a dataset.\",\n" +
                    "            \"properties\": {\n" +
                    // Core database identification
                    "              \"databaseName\": { \"type\": \"string\", \"description\": \"Database name to include in the migration. This must match the exact database name in the source Hive metastore.\" },\n" +
                    "              \"dbPrefix\": { \"type\": \"string\", \"description\": \"Optional database prefix to prepend to the database name during migration. The migrated database will be named '<dbPrefix><databaseName>'.\" },\n" +
                    "              \"dbRename\": { \"type\": \"string\", \"description\": \"Optional new name for the database during migration. When set, the database is renamed to this value on the target cluster.\" },\n" +
                    // tables array (explicit list)
                    "              \"tables\": { \"type\": \"array\", \"items\": { \"type\": \"string\" }, \"description\": \"Specific list of tables to include. If provided, only these tables are migrated from this database. Use this when you know exactly which tables to migrate. Alternative to using filter.\" },\n" +
                    // filter object for table selection
                    "              \"filter\": {\n" +
                    "                \"type\": \"object\",\n" +
                    "                \"description\": \"Table filter configuration based on pattern matching. Use this instead of explicit table list when you want to select tables by pattern. Similar to existing HMS Mirror filter patterns.\",\n" +
                    "                \"properties\": {\n" +
                    "                  \"includeRegEx\": { \"type\": \"string\", \"description\": \"Regular expression pattern for table names to include. Only tables matching this pattern are migrated. Example: 'fact_.*|dim_.*' includes all fact and dimension tables.\" },\n" +
                    "                  \"excludeRegEx\": { \"type\": \"string\", \"description\": \"Regular expression pattern for table names to exclude. Tables matching this pattern are skipped even if they match includeRegEx. Example: '.*_temp|.*_staging' excludes temporary and staging tables.\" },\n" +
                    "                  \"tableTypes\": { \"type\": \"array\", \"items\": { \"type\": \"string\", \"enum\": [\"VIRTUAL_VIEW\", \"ICEBERG\", \"NON_NATIVE\", \"EXTERNAL_PURGE\", \"EXTERNAL\", \"MANAGED_ACID\", \"MANAGED_NON_ACID\"] }, \"description\": \"Filter for table classifications. When specified, only tables matching these classifications are included. Use get-table-type-summary to discover which classifications exist in a database. Values: VIRTUAL_VIEW, ICEBERG, NON_NATIVE, EXTERNAL_PURGE, EXTERNAL, MANAGED_ACID, MANAGED_NON_ACID.\" },\n" +
                    "                  \"minPartitions\": { \"type\": \"integer\", \"description\": \"Minimum number of partitions. Tables with fewer partitions are excluded. 0 = no minimum. Default: 0.\" },\n" +
                    "                  \"maxPartitions\": { \"type\": \"integer\", \"description\": \"Maximum number of partitions. Tables with more partitions are excluded. 0 = no maximum. Default: 0.\" },\n" +
                    "                  \"minSizeMb\": { \"type\": \"integer\", \"description\": \"Minimum table size in MB. Tables smaller than this are excluded. 0 = no minimum. Default: 0.\" },\n" +
                    "                  \"maxSizeMb\": { \"type\": \"integer\", \"description\": \"Maximum table size in MB. Tables larger than this are excluded. 0 = no maximum. Default: 0.\" }\n" +
                    "                }\n" +
                    "              },\n" +
                    // warehouse
                    "              \"warehouse\": {\n" +
                    "                \"type\": \"object\",\n" +
                    "                \"description\": \"Per-database warehouse configuration overriding the global warehouse settings. Allows different databases to target different storage locations.\",\n" +
                    "                \"properties\": {\n" +
                    "                  \"source\": { \"type\": \"string\", \"enum\": [\"PLAN\", \"ENVIRONMENT\", \"GLOBAL\", \"LEGACY\"], \"description\": \"Warehouse source strategy for this database.\" },\n" +
                    "                  \"externalDirectory\": { \"type\": \"string\", \"description\": \"Base path for external tables for this specific database (without database name suffix).\" },\n" +
                    "                  \"managedDirectory\": { \"type\": \"string\", \"description\": \"Base path for managed tables for this specific database (without database name suffix).\" }\n" +
                    "                }\n" +
                    "              }\n" +
                    "            },\n" +
                    "            \"required\": [\"databaseName\"]\n" +
                    "          }\n" +
                    "        }\n" +
                    "      },\n" +
                    "      \"required\": [\"name\", \"databases\"]\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"data\"]\n" +
                    "}\n",
                    "POST", "/v1/datasets", "data"),

            ToolEntry.withBody("update-dataset",
                    "Update an existing dataset scope. Provide the full DatasetDto with updated fields. Can rename dataset if name is changed. Same field structure as create-dataset.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"id\": { \"type\": \"string\", \"description\": \"Dataset key/ID to update (original name)\" },\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"Updated DatasetDto object with same fields as create-dataset\"\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"id\", \"data\"]\n" +
                    "}\n",
                    "PUT", "/v1/datasets/{id}", "data"),

            new ToolEntry("delete-dataset",
                    "Delete a dataset scope",
                    idArgSchema("Dataset ID to delete"), "DELETE", "/v1/datasets/{id}", null),

            // ── Jobs ────────────────────────────────────────────────────

            new ToolEntry("list-jobs",
                    "List all migration jobs and their current execution status",
                    NO_ARGS_SCHEMA, "GET", "/v1/jobs", null),

            new ToolEntry("get-job",
                    "Get details of a specific migration job including its connection, config, and dataset references",
                    idArgSchema("Job ID"), "GET", "/v1/jobs/{id}", null),

            new ToolEntry("get-job-reports",
                    "Get all execution reports for a specific migration job, including run history and status",
                    idArgSchema("Job key"), "GET", "/v1/jobs/{id}/reports", null),

            ToolEntry.withBody("create-job",
                    "Create a new migration job (JobDto). A Job combines references to a Dataset (which tables to migrate), " +
                    "Configuration (how to migrate), and Connections (source and target clusters) along with job-specific settings " +
                    "like data strategy and disaster recovery options. Jobs are the executable units in HMS-Mirror. " +
                    "The id parameter is the job key used in the URL path.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"id\": { \"type\": \"string\", \"description\": \"Job key/identifier for the URL path. Used as the primary storage key in RocksDB.\" },\n" +
                    "    \"data\": {\n" +
                    "      \"type\": \"object\",\n" +
                    "      \"description\": \"JobDto object representing a complete migration job configuration.\",\n" +
                    "      \"properties\": {\n" +
                    "        \"name\": { \"type\": \"string\", \"description\": \"Human-readable name for this job. Used for display in the UI and logs. Should be descriptive of the migration purpose (e.g., 'prod-analytics-to-cdp', 'weekly-backup-sync'). Unlike the auto-generated key, the name can be any user-defined string.\" },\n" +
                    "        \"description\": { \"type\": \"string\", \"description\": \"Detailed description of this job's purpose, scope, and any special considerations. Document: what databases/tables are being migrated, the business reason, dependencies or prerequisites, and expected outcomes.\" },\n" +
                    "        \"leftConnectionReference\": { \"type\": \"string\", \"description\": \"Reference key to the LEFT (source) Connection defining the source cluster. The LEFT connection provides HiveServer2 and HCFS access to read metadata and data from the source cluster. Must reference an existing Connection stored in RocksDB. Required for all migration strategies except DUMP.\" },\n" +
                    "        \"rightConnectionReference\": { \"type\": \"string\", \"description\": \"Reference key to the RIGHT (target) Connection defining the target cluster. The RIGHT connection provides HiveServer2 and HCFS access to create objects and write data on the target cluster. Must reference an existing Connection stored in RocksDB. Required for most migration strategies (not needed for DUMP or single-cluster in-place operations).\" },\n" +
                    "        \"configReference\": { \"type\": \"string\", \"description\": \"Reference key to the Configuration that defines HOW tables should be migrated. The Configuration contains settings for ACID migration, Iceberg conversion, statistics, warehouse directories, and optimization. Must reference an existing ConfigLiteDto stored in RocksDB.\" },\n" +
                    "        \"datasetReference\": { \"type\": \"string\", \"description\": \"Reference key to the Dataset that defines which databases and tables to include in this migration. The Dataset specifies database/table filters, exclusions, and selection criteria. Must reference an existing Dataset stored in RocksDB.\" },\n" +
                    "        \"strategy\": { \"type\": \"string\", \"enum\": [\"SCHEMA_ONLY\", \"LINKED\", \"SQL\", \"EXPORT_IMPORT\", \"HYBRID\", \"STORAGE_MIGRATION\", \"COMMON\", \"DUMP\", \"CONVERT_LINKED\"], \"description\": \"The data migration strategy determining how table metadata and data are transferred between clusters. SCHEMA_ONLY: metadata only, no data. SQL: data via Hive INSERT statements. EXPORT_IMPORT: Hive native export/import. HYBRID: automatic selection based on table size. LINKED: create linked tables pointing to source data. STORAGE_MIGRATION: relocate data within same metastore. DUMP: export metadata to files. CONVERT_LINKED: convert linked tables to regular. Strategy selection significantly impacts migration speed, resource usage, and capabilities.\" },\n" +
                    "        \"intermediateStorageProfileKey\": { \"type\": \"string\", \"description\": \"Reference to HCFS Profile for intermediate storage. Required for strategies that need a staging area when source and target clusters cannot directly communicate (e.g., EXPORT_IMPORT across clouds). The profile must be accessible from both LEFT and RIGHT clusters.\" },\n" +
                    "        \"targetNamespaceProfileKey\": { \"type\": \"string\", \"description\": \"Reference to HCFS Profile that overrides the target namespace. When null (default), uses the RIGHT connection's HCFS profile. Set this only when migrating to a different namespace than the RIGHT cluster's default.\" },\n" +
                    "        \"databaseOnly\": { \"type\": \"boolean\", \"description\": \"When enabled (true), only migrate database-level metadata without processing individual tables. Creates empty database shells on the target with proper properties (location, parameters, owner). Use cases: preparing target databases before table migration, phased migrations, testing connection and permissions. When disabled (false, default), both databases and their tables are processed.\" },\n" +
                    "        \"consolidateDBCreateStatements\": { \"type\": \"boolean\", \"description\": \"When enabled (true), consolidates all database CREATE statements into a single script file rather than separate files per database. Simplifies execution when migrating many databases. Default: false.\" },\n" +
                    "        \"skipLinkCheck\": { \"type\": \"boolean\", \"description\": \"When enabled (true), skips validation of HDFS/S3/HCFS paths and accessibility checks during migration planning. Speeds up processing but may result in runtime failures if paths are invalid. Enable only when confident paths are valid and want faster planning. Default: false.\" },\n" +
                    "        \"disasterRecovery\": { \"type\": \"boolean\", \"description\": \"Enables Disaster Recovery mode. When enabled (true): (1) tables are created with 'external.table.purge'='false' to prevent accidental data deletion, (2) migrations are designed to be idempotent and re-runnable, (3) sync operations become available for incremental updates. Use for: setting up DR replicas, creating backup copies. Default: false.\" },\n" +
                    "        \"sync\": { \"type\": \"boolean\", \"description\": \"Enables incremental sync mode for Disaster Recovery scenarios. Only available when disasterRecovery is true. When enabled (true), the migration identifies and transfers only changed/new objects since the last sync, rather than performing a full migration. Requires disasterRecovery=true. Default: false.\" }\n" +
                    "      },\n" +
                    "      \"required\": [\"name\", \"strategy\"]\n" +
                    "    }\n" +
                    "  },\n" +
                    "  \"required\": [\"id\", \"data\"]\n" +
                    "}\n",
                    "POST", "/v1/jobs/{id}", "data"),

            new ToolEntry("delete-job",
                    "Delete a migration job",
                    idArgSchema("Job ID to delete"), "DELETE", "/v1/jobs/{id}", null),

            new ToolEntry("validate-job",
                    "Validate a migration job's configuration, connections, and dataset references before execution. Checks that all referenced entities exist and are compatible.",
                    idArgSchema("Job ID to validate"), "POST", "/v1/jobs/{id}/validate", null),

            // ── Job execution runtime ─────────────────────────────────

            ToolEntry.withBody("execute-job",
                    "Start execution of a migration job. Supports two modes: dry-run (default) validates and plans the migration " +
                    "without making any changes to the target cluster, producing reports showing what WOULD happen. " +
                    "Execute mode (dryRun=false) performs actual data and metadata migrations against the target cluster. " +
                    "IMPORTANT: Always run in dry-run mode first to review the migration plan before executing. " +
                    "The job must have valid connection, configuration, and dataset references. " +
                    "Returns a RunStatus object with a unique key that can be used to track progress via get-run-status or get-current-job-statuses.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"jobKey\": { \"type\": \"string\", \"description\": \"The unique identifier of the job to execute. The job must already exist and have valid references to a connection, configuration, and dataset.\" },\n" +
                    "    \"dryRun\": { \"type\": \"boolean\", \"description\": \"When true (default), the job validates and plans the migration without making any changes to the target cluster. When false (execute mode), the job performs actual data and metadata migrations. Always use true first to review the plan.\", \"default\": true }\n" +
                    "  },\n" +
                    "  \"required\": [\"jobKey\"]\n" +
                    "}\n",
                    "POST", "/v1/runtime/jobs/start", "*"),

            new ToolEntry("get-current-job-statuses",
                    "Get the list of currently active (running or recently completed) job execution statuses. " +
                    "Each status includes progress, errors, warnings, and the LEFT and RIGHT connection keys being used. " +
                    "Use this to monitor in-progress migrations.",
                    NO_ARGS_SCHEMA, "GET", "/v1/runtime/jobs/current", null),

            new ToolEntry("get-run-status",
                    "Get the detailed execution status of a specific job run by its run status key. " +
                    "Returns progress state, start/end times, error messages, warning messages, configuration messages, " +
                    "stage progress, in-progress tables, operation statistics, and report location.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"id\": { \"type\": \"string\", \"description\": \"The run status key returned when the job was started via execute-job\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"id\"]\n" +
                    "}\n",
                    "GET", "/v1/runtime/jobs/{id}", null),

            new ToolEntry("list-run-statuses",
                    "List all historical job execution statuses with pagination. " +
                    "Running jobs appear first, followed by completed jobs sorted most recent first.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"page\": { \"type\": \"integer\", \"description\": \"Page number (0-based). Default: 0\", \"default\": 0 },\n" +
                    "    \"pageSize\": { \"type\": \"integer\", \"description\": \"Number of results per page (1-100). Default: 10\", \"default\": 10 }\n" +
                    "  },\n" +
                    "  \"required\": []\n" +
                    "}\n",
                    "GET", "/v1/runtime/jobs", null),

            // ── Reports ─────────────────────────────────────────────────────

            ToolEntry.readOnly("list-reports",
                    "List all available migration reports with summary info (date, strategy, database count, status). " +
                    "Returns newest first.",
                    NO_ARGS_SCHEMA, "GET", "/v1/reports"),

            ToolEntry.readOnly("get-report",
                    "Get details of a specific migration report including configuration, dataset, job info, and run status.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"key\": { \"type\": \"string\", \"description\": \"The conversion result key (timestamp-based ID) of the report.\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"key\"]\n" +
                    "}\n",
                    "GET", "/v1/reports/{key}"),

            ToolEntry.readOnly("get-report-artifacts",
                    "List all artifact files available for a report (SQL scripts, YAML configs, distcp plans, markdown reports). " +
                    "Use get-report-artifact to retrieve the content of a specific file.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"key\": { \"type\": \"string\", \"description\": \"The conversion result key of the report.\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"key\"]\n" +
                    "}\n",
                    "GET", "/v1/reports/{key}/artifacts"),

            ToolEntry.readOnly("get-report-artifact",
                    "Get the content of a specific report artifact file (SQL, YAML, markdown, shell script). " +
                    "Use get-report-artifacts first to discover available filenames.",
                    "{\n" +
                    "  \"type\": \"object\",\n" +
                    "  \"properties\": {\n" +
                    "    \"key\": { \"type\": \"string\", \"description\": \"The conversion result key of the report.\" },\n" +
                    "    \"filename\": { \"type\": \"string\", \"description\": \"The artifact filename (e.g., 'session-config.yaml', 'my_db_LEFT_execute.sql').\" }\n" +
                    "  },\n" +
                    "  \"required\": [\"key\", \"filename\"]\n" +
                    "}\n",
                    "GET", "/v1/reports/{key}/artifact/{filename}")
    );

    /**
     * Returns the first entry whose name equals the given one, or an empty Optional when none
     * does. Because the names are distinct, the first match is also the only one. Every name in
     * TOOLS is a non-null literal and equals(null) returns false, so a null argument yields an
     * empty Optional rather than an exception.
     */
    public static Optional<ToolEntry> findByName(String name) {
        // The stored name is the receiver of equals, so matching is exact and case-sensitive. For
        // example, List-Connections, or list-connections with a trailing space, finds nothing.
        return TOOLS.stream().filter(t -> t.name().equals(name)).findFirst();
    }

    /**
     * Resolves path template placeholders with actual argument values.
     * Arguments that match {placeholder} names are substituted into the path.
     * Remaining non-placeholder, non-body arguments become query parameters.
     *
     * @param tool the tool entry with path template
     * @param args the arguments map from the MCP tool call
     * @return the resolved URL path
     */
    public static String resolvePath(ToolEntry tool, Map<String, Object> args) {
        // Starts from the entry's template. Each replace below yields a new String, so the
        // ToolEntry itself is never altered and the same entry can be resolved again with other
        // arguments.
        String path = tool.pathTemplate();
        // With no argument map there is nothing to substitute or append. Placeholders such as {id}
        // therefore stay in the returned text literally.
        if (args == null) {
            // Returning here keeps a null map away from the two entrySet loops below, which would
            // otherwise throw NullPointerException.
            return path;
        }

        // If bodyParam is "*", the whole payload goes as body - skip path resolution
        if ("*".equals(tool.bodyParam())) {
            // For a "*" entry the template is returned before any argument is read, so no argument
            // reaches the path or the query string. In this catalog only execute-job uses "*", and
            // its template /v1/runtime/jobs/start contains no braces.
            return path;
        }

        // Track which args are consumed by path placeholders
        Set<String> consumed = new HashSet<>();

        // Substitute path placeholders
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            // Builds the literal token to search for, such as {connectionKey}. An argument whose
            // name does not occur in the template fails the contains test and is left for the
            // query pass.
            String placeholder = "{" + entry.getKey() + "}";
            // Only names that actually occur in this tool's template are marked as consumed. An
            // argument that shares its name with another tool's placeholder still goes to the
            // query string here.
            if (path.contains(placeholder)) {
                // String.replace swaps every occurrence, so a name used twice in one template
                // would fill both spots. The value is encoded first, and URLEncoder turns { and }
                // into %7B and %7D. A value therefore cannot add a new placeholder for a later
                // argument to fill, and the map's iteration order does not change the path.
                // Example: list-tables with connectionKey c1 and databaseName sales db gives
                // /v1/connections/c1/databases/sales%20db/tables.
                path = path.replace(placeholder, encodePathSegment(String.valueOf(entry.getValue())));
                // Recording the name keeps the same argument from being appended again as a query
                // parameter in the second loop.
                consumed.add(entry.getKey());
            }
        }

        // Append remaining args as query parameters
        StringBuilder query = new StringBuilder();
        // This second pass runs only after every substitution is done, so the consumed set is
        // complete when each key is checked.
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            // The check that follows skips names already placed in the path. When the entry names
            // a body field, it skips that field too, since its content travels as the request body
            // rather than in the URL. The null test on bodyParam comes first, so for entries with
            // a null bodyParam only consumed names are skipped. Example: create-job with id j1 and
            // data gives /v1/jobs/j1 with no query string.
            String key = entry.getKey();
            // Skip consumed placeholders, body param, and null values
            if (consumed.contains(key) || (tool.bodyParam() != null && key.equals(tool.bodyParam()))) {
                continue;
            }
            // Null-valued arguments are left out entirely rather than sent as key= or key=null. An
            // optional argument the caller set to null therefore behaves as if it were absent.
            if (entry.getValue() != null) {
                // The first parameter opens the query with ? and each later one is joined with &.
                // Example: list-run-statuses with page 2 and pageSize 20 gives
                // /v1/runtime/jobs?page=2&pageSize=20. The two may appear in the other order,
                // because the map's iteration order decides it.
                query.append(query.isEmpty() ? "?" : "&");
                // Names and values both use form encoding. A space becomes +, and characters such
                // as &, = and # become percent escapes, so one value cannot split into extra
                // parameters or end the query early. Unlike the path segments, + for a space is
                // kept here, because query strings read it that way.
                query.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
                // The = is written even when the value encodes to an empty string, so an empty
                // text argument arrives as key= and is not dropped.
                query.append("=");
                // String.valueOf renders numbers and booleans as plain text, so page 0 becomes 0
                // and a false flag becomes false. A nested map or list would be sent as its
                // toString form.
                query.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
            }
        }

        // An empty builder adds nothing, so a call whose arguments were all consumed or skipped
        // returns just the filled template. Example: get-connection with id c1 yields
        // /v1/connections/c1.
        return path + query;
    }

    /** Percent-encode a value so that it occupies exactly one URL path segment. */
    private static String encodePathSegment(String value) {
        // URLEncoder targets form data. It encodes / as %2F, which keeps a value like a/b inside
        // one segment, but it writes spaces as +. The replace turns those into %20, because a + in
        // a path is a literal plus. A real + in the value was already encoded as %2B, so the
        // replace cannot touch it. Letters, digits and . - * _ pass through unchanged. Example: my
        // db.sql becomes my%20db.sql.
        String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
        // URLEncoder leaves dots alone, so a value of exactly . or .. would otherwise survive as a
        // dot segment. URL normalization reads such a segment as the current or parent directory
        // and can collapse the path around it. Only these two exact values are changed; a name
        // like report.v2.sql keeps its dots.
        if (".".equals(encoded) || "..".equals(encoded)) {
            // Every dot becomes %2E, so . turns into %2E and .. into %2E%2E. The segment no longer
            // reads literally as a dot segment.
            encoded = encoded.replace(".", "%2E");
        }
        // The result contains no unescaped slash, space or brace, so it can be spliced between
        // slashes in the template with no further escaping.
        return encoded;
    }
}

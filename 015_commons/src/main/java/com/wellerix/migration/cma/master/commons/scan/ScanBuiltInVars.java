/*
 * Names of built-in scan variables, kept as shared string constants. Interface fields are
 * implicitly public, static and final.
 */
package com.wellerix.migration.cma.master.commons.scan;

public interface ScanBuiltInVars {
    String CLUSTER_SCAN_DIR = "cluster_scan_dir";
    String HIVE_METASTORE_URI = "hive_metastore_uri";
    String OOZIE_URL = "oozie_url";
    String OOZIE_EXPORTER_TOOL_PATH = "oozie_exporter_tool_path";
    /**
     * Spark settings come in parallel 2 and 3 pairs covering history URL, maximum age and the
     * SPNEGO flag. All names are lower snake case.
     */
    String SPARK2_HISTORY_URL = "spark2_history_url";
    String SPARK3_HISTORY_URL = "spark3_history_url";
    String SPARK2_HISTORY_MAX_AGE = "spark2_history_max_age";
    String SPARK3_HISTORY_MAX_AGE = "spark3_history_max_age";
    String SPARK2_HISTORY_SPNEGO_ENABLED = "spark2_history_spnego_enabled";
    String SPARK3_HISTORY_SPNEGO_ENABLED = "spark3_history_spnego_enabled";
    String SPARK_EXPORTER_TOOL_PATH = "spark_exporter_tool_path";
    String HIVE3PARSER_JAR_DIR = "hive3parser_jar_dir";
    String HBASE_SCANNER_TOOL_PATH = "hbase_scanner_tool_path";
    String CDH_DISCOVERY_TOOL_PATH = "cdh_discovery_tool_path";
    String HIVE_METASTORE_DATABASE_PASSWORD = "hive_metastore_database_password";
    String HDFS_HADOOP_CLIENT_OPTS = "hdfs_hadoop_client_opts";
    String HIVE_HADOOP_CLIENT_OPTS = "hive_hadoop_client_opts";
    String AGENT_KERBEROS_KEYTAB_PATH = "agent_kerberos_keytab_path";
}

-- Postgres form of process-scan-report-spark-h2.sql: each CSV is read by COPY into a temporary table.
CREATE TEMPORARY TABLE spark_exec_csv_${uuid} (execution_id TEXT, app_names TEXT, spark_version TEXT, execution_command TEXT, file_name TEXT, num_of_execution TEXT, path TEXT, spark_user TEXT);
COPY spark_exec_csv_${uuid} FROM '${spark_app_execution_report_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE spark_meta_csv_${uuid} (execution_id TEXT, classpath_entries TEXT, spark_parameters TEXT, system_parameters TEXT);
COPY spark_meta_csv_${uuid} FROM '${spark_app_metadata_report_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE spark_prop_csv_${uuid} (execution_id TEXT, sequence_id TEXT, property_name TEXT, property_value TEXT, location_type TEXT, spark_user TEXT);
COPY spark_prop_csv_${uuid} FROM '${spark_apps_execution_property_report}' WITH (FORMAT csv, HEADER true);
INSERT INTO spark_app_execution (source_server_id, source_cluster_id, execution_id, app_names, spark_version,
                                 cm_spark_version, execution_command, file_name, num_of_execution, path, spark_user)
SELECT ${sourceServerId}, '${clusterName}', c.execution_id, c.app_names, c.spark_version, CASE '${sparkVersion}' WHEN 'Spark2' THEN 'SPARK2_ON_YARN' WHEN 'Spark3' THEN 'SPARK3_ON_YARN' ELSE 'UNKNOWN' END,
       c.execution_command, c.file_name, CAST(NULLIF(c.num_of_execution, '') AS INTEGER), c.path, c.spark_user
FROM spark_exec_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution e
                  WHERE e.source_server_id = ${sourceServerId} AND e.source_cluster_id = '${clusterName}'
                    AND e.execution_id = c.execution_id);

INSERT INTO spark_app_metadata (source_server_id, source_cluster_id, execution_id, classpath_entries,
                                spark_parameters, system_parameters)
SELECT ${sourceServerId}, '${clusterName}', c.execution_id, c.classpath_entries, c.spark_parameters, c.system_parameters
FROM spark_meta_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM spark_app_metadata m
                  WHERE m.source_server_id = ${sourceServerId} AND m.source_cluster_id = '${clusterName}'
                    AND m.execution_id = c.execution_id);

INSERT INTO spark_app_execution_property (source_server_id, source_cluster_id, execution_id, sequence_id,
                                          property_name, property_value, location_type, spark_user)
SELECT ${sourceServerId}, '${clusterName}', c.execution_id, c.sequence_id, c.property_name, c.property_value,
       NULLIF(c.location_type, ''), c.spark_user
FROM spark_prop_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution_property p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.execution_id = c.execution_id AND p.sequence_id = c.sequence_id);

DROP TABLE spark_exec_csv_${uuid};
DROP TABLE spark_meta_csv_${uuid};
DROP TABLE spark_prop_csv_${uuid};

-- Loads the Spark export of a cluster scan (one folder per Spark version; the importer runs this
-- script once for each CSV of the folder, so rows already known are kept):
-- spark_apps_execution_report.csv (EXECUTION_ID,APP_NAMES,SPARK_VERSION,EXECUTION_COMMAND,FILE_NAME,
-- NUM_OF_EXECUTION,PATH,SPARK_USER), spark_apps_metadata_report.csv (EXECUTION_ID,CLASSPATH_ENTRIES,
-- SPARK_PARAMETERS,SYSTEM_PARAMETERS) and spark_apps_execution_property_report.csv (EXECUTION_ID,
-- SEQUENCE_ID,PROPERTY_NAME,PROPERTY_VALUE,LOCATION_TYPE,SPARK_USER). cm_spark_version is the
-- cluster's Spark service the folder belongs to (the importer passes its label, Spark2 or Spark3).
INSERT INTO spark_app_execution (source_server_id, source_cluster_id, execution_id, app_names, spark_version,
                                 cm_spark_version, execution_command, file_name, num_of_execution, path, spark_user)
SELECT ${sourceServerId}, '${clusterName}', c.EXECUTION_ID, c.APP_NAMES, c.SPARK_VERSION, CASE '${sparkVersion}' WHEN 'Spark2' THEN 'SPARK2_ON_YARN' WHEN 'Spark3' THEN 'SPARK3_ON_YARN' ELSE 'UNKNOWN' END,
       c.EXECUTION_COMMAND, c.FILE_NAME, CAST(NULLIF(c.NUM_OF_EXECUTION, '') AS INT), c.PATH, c.SPARK_USER
FROM CSVREAD('${spark_app_execution_report_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution e
                  WHERE e.source_server_id = ${sourceServerId} AND e.source_cluster_id = '${clusterName}'
                    AND e.execution_id = c.EXECUTION_ID);

INSERT INTO spark_app_metadata (source_server_id, source_cluster_id, execution_id, classpath_entries,
                                spark_parameters, system_parameters)
SELECT ${sourceServerId}, '${clusterName}', c.EXECUTION_ID, c.CLASSPATH_ENTRIES, c.SPARK_PARAMETERS, c.SYSTEM_PARAMETERS
FROM CSVREAD('${spark_app_metadata_report_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM spark_app_metadata m
                  WHERE m.source_server_id = ${sourceServerId} AND m.source_cluster_id = '${clusterName}'
                    AND m.execution_id = c.EXECUTION_ID);

INSERT INTO spark_app_execution_property (source_server_id, source_cluster_id, execution_id, sequence_id,
                                          property_name, property_value, location_type, spark_user)
SELECT ${sourceServerId}, '${clusterName}', c.EXECUTION_ID, c.SEQUENCE_ID, c.PROPERTY_NAME, c.PROPERTY_VALUE,
       NULLIF(c.LOCATION_TYPE, ''), c.SPARK_USER
FROM CSVREAD('${spark_apps_execution_property_report}') c
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution_property p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.execution_id = c.EXECUTION_ID AND p.sequence_id = c.SEQUENCE_ID);

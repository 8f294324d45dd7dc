-- Imports the Spark report of a cluster scan (the spark exporter's CSVs for one Spark version) of one cluster.
-- spark_apps_execution_report.csv (execution_id,app_names,execution_command,formatted_execution_command,path,file_name,
-- spark_user,spark_version,num_of_execution,job_url) goes to spark_app_execution, spark_apps_metadata_report.csv
-- (execution_id,spark_parameters,system_parameters,classpath_entries) to spark_app_metadata and
-- spark_apps_execution_property_report.csv (execution_id,sequence_id,property_name,property_value,location_type,
-- spark_user) to spark_app_execution_property. A row seen again is updated in place (labels and location ids stay).
-- Values come from the importer (SparkScanResultImporter): ${serverId}, ${clusterName}, ${sparkVersion} (Spark2 or
-- Spark3: the cluster's Spark service), ${spark_app_execution_report_csv_file}, ${spark_app_metadata_report_csv_file},
-- ${spark_apps_execution_property_report}; the importer runs it for each CSV in the folder, so it loads the three
-- files named by the importer.
CREATE TEMPORARY TABLE spark_exec_${uuid} (execution_id TEXT, app_names TEXT, execution_command TEXT,
    formatted_execution_command TEXT, path TEXT, file_name TEXT, spark_user TEXT, spark_version TEXT,
    num_of_execution TEXT, job_url TEXT);

COPY spark_exec_${uuid} FROM '${spark_app_execution_report_csv_file}' WITH (FORMAT csv, HEADER true);

UPDATE spark_app_execution e SET app_names = i.app_names, execution_command = i.execution_command,
    formatted_execution_command = i.formatted_execution_command, path = i.path, file_name = i.file_name,
    spark_user = i.spark_user, spark_version = i.spark_version, num_of_execution = CAST(NULLIF(i.num_of_execution, '') AS INTEGER),
    job_url = i.job_url,
    cm_spark_version = CASE '${sparkVersion}' WHEN 'Spark2' THEN 'SPARK2_ON_YARN' WHEN 'Spark3' THEN 'SPARK3_ON_YARN' ELSE 'UNKNOWN' END
FROM spark_exec_${uuid} i
WHERE e.server_id = ${serverId} AND e.cluster_id = '${clusterName}' AND e.execution_id = i.execution_id;

INSERT INTO spark_app_execution (server_id, cluster_id, execution_id, app_names, execution_command,
                                 formatted_execution_command, path, file_name, spark_user, spark_version,
                                 num_of_execution, job_url, cm_spark_version)
SELECT ${serverId}, '${clusterName}', i.execution_id, i.app_names, i.execution_command, i.formatted_execution_command,
       i.path, i.file_name, i.spark_user, i.spark_version, CAST(NULLIF(i.num_of_execution, '') AS INTEGER), i.job_url,
       CASE '${sparkVersion}' WHEN 'Spark2' THEN 'SPARK2_ON_YARN' WHEN 'Spark3' THEN 'SPARK3_ON_YARN' ELSE 'UNKNOWN' END
FROM spark_exec_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution e
                  WHERE e.server_id = ${serverId} AND e.cluster_id = '${clusterName}' AND e.execution_id = i.execution_id);

CREATE TEMPORARY TABLE spark_meta_${uuid} (execution_id TEXT, spark_parameters TEXT, system_parameters TEXT, classpath_entries TEXT);

COPY spark_meta_${uuid} FROM '${spark_app_metadata_report_csv_file}' WITH (FORMAT csv, HEADER true);

DELETE FROM spark_app_metadata m USING spark_meta_${uuid} i
WHERE m.server_id = ${serverId} AND m.cluster_id = '${clusterName}' AND m.execution_id = i.execution_id;

INSERT INTO spark_app_metadata (server_id, cluster_id, execution_id, spark_parameters, system_parameters, classpath_entries)
SELECT ${serverId}, '${clusterName}', i.execution_id, i.spark_parameters, i.system_parameters, i.classpath_entries
FROM spark_meta_${uuid} i;

CREATE TEMPORARY TABLE spark_prop_${uuid} (execution_id TEXT, sequence_id TEXT, property_name TEXT, property_value TEXT,
    location_type TEXT, spark_user TEXT);

COPY spark_prop_${uuid} FROM '${spark_apps_execution_property_report}' WITH (FORMAT csv, HEADER true);

UPDATE spark_app_execution_property p SET property_name = i.property_name, property_value = i.property_value,
    location_type = NULLIF(i.location_type, ''), spark_user = i.spark_user
FROM spark_prop_${uuid} i
WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}' AND p.execution_id = i.execution_id AND p.sequence_id = i.sequence_id;

INSERT INTO spark_app_execution_property (server_id, cluster_id, execution_id, sequence_id, property_name,
                                          property_value, location_type, spark_user)
SELECT ${serverId}, '${clusterName}', i.execution_id, i.sequence_id, i.property_name, i.property_value,
       NULLIF(i.location_type, ''), i.spark_user
FROM spark_prop_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution_property p
                  WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.execution_id = i.execution_id AND p.sequence_id = i.sequence_id);

DROP TABLE spark_exec_${uuid};
DROP TABLE spark_meta_${uuid};
DROP TABLE spark_prop_${uuid};

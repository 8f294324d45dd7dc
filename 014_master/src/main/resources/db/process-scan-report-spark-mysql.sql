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
CREATE TEMPORARY TABLE spark_exec_${uuid} (execution_id VARCHAR(255), app_names TEXT, execution_command TEXT, formatted_execution_command TEXT, path TEXT, file_name TEXT, spark_user TEXT, spark_version TEXT, num_of_execution TEXT, job_url TEXT);

LOAD DATA LOCAL INFILE '${spark_app_execution_report_csv_file}' INTO TABLE spark_exec_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (execution_id, app_names, execution_command, formatted_execution_command, path, file_name, spark_user, spark_version, num_of_execution, job_url);

UPDATE spark_app_execution e JOIN spark_exec_${uuid} i ON e.execution_id = i.execution_id
SET e.app_names = i.app_names, e.execution_command = i.execution_command,
    e.formatted_execution_command = i.formatted_execution_command, e.path = i.path, e.file_name = i.file_name,
    e.spark_user = i.spark_user, e.spark_version = i.spark_version,
    e.num_of_execution = CAST(NULLIF(i.num_of_execution, '') AS SIGNED), e.job_url = i.job_url, e.cm_spark_version = CASE '${sparkVersion}' WHEN 'Spark2' THEN 'SPARK2_ON_YARN' WHEN 'Spark3' THEN 'SPARK3_ON_YARN' ELSE 'UNKNOWN' END
WHERE e.server_id = ${serverId} AND e.cluster_id = '${clusterName}';

INSERT INTO spark_app_execution (server_id, cluster_id, execution_id, app_names, execution_command,
                                 formatted_execution_command, path, file_name, spark_user, spark_version,
                                 num_of_execution, job_url, cm_spark_version)
SELECT ${serverId}, '${clusterName}', i.execution_id, i.app_names, i.execution_command, i.formatted_execution_command,
       i.path, i.file_name, i.spark_user, i.spark_version, CAST(NULLIF(i.num_of_execution, '') AS SIGNED), i.job_url, CASE '${sparkVersion}' WHEN 'Spark2' THEN 'SPARK2_ON_YARN' WHEN 'Spark3' THEN 'SPARK3_ON_YARN' ELSE 'UNKNOWN' END
FROM spark_exec_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution e
                  WHERE e.server_id = ${serverId} AND e.cluster_id = '${clusterName}' AND e.execution_id = i.execution_id);

CREATE TEMPORARY TABLE spark_meta_${uuid} (execution_id VARCHAR(255), spark_parameters TEXT, system_parameters TEXT, classpath_entries TEXT);

LOAD DATA LOCAL INFILE '${spark_app_metadata_report_csv_file}' INTO TABLE spark_meta_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (execution_id, spark_parameters, system_parameters, classpath_entries);

DELETE m FROM spark_app_metadata m JOIN spark_meta_${uuid} i ON m.execution_id = i.execution_id
WHERE m.server_id = ${serverId} AND m.cluster_id = '${clusterName}';

INSERT INTO spark_app_metadata (server_id, cluster_id, execution_id, spark_parameters, system_parameters, classpath_entries)
SELECT ${serverId}, '${clusterName}', i.execution_id, i.spark_parameters, i.system_parameters, i.classpath_entries
FROM spark_meta_${uuid} i;

CREATE TEMPORARY TABLE spark_prop_${uuid} (execution_id VARCHAR(255), sequence_id VARCHAR(255), property_name TEXT,
    property_value TEXT, location_type TEXT, spark_user TEXT);

LOAD DATA LOCAL INFILE '${spark_apps_execution_property_report}' INTO TABLE spark_prop_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (execution_id, sequence_id, property_name, property_value, location_type, spark_user);

UPDATE spark_app_execution_property p JOIN spark_prop_${uuid} i ON p.execution_id = i.execution_id AND p.sequence_id = i.sequence_id
SET p.property_name = i.property_name, p.property_value = i.property_value, p.location_type = NULLIF(i.location_type, ''),
    p.spark_user = i.spark_user
WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}';

INSERT INTO spark_app_execution_property (server_id, cluster_id, execution_id, sequence_id, property_name,
                                          property_value, location_type, spark_user)
SELECT ${serverId}, '${clusterName}', i.execution_id, i.sequence_id, i.property_name, i.property_value,
       NULLIF(i.location_type, ''), i.spark_user
FROM spark_prop_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM spark_app_execution_property p
                  WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.execution_id = i.execution_id AND p.sequence_id = i.sequence_id);

DROP TEMPORARY TABLE spark_exec_${uuid};
DROP TEMPORARY TABLE spark_meta_${uuid};
DROP TEMPORARY TABLE spark_prop_${uuid};

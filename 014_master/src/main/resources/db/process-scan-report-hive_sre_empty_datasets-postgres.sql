-- Imports one Hive SRE report of a cluster scan (<report file name>.csv of the SRE tool, header:
-- db_name,tbl_name,partition,path,dir_count,file_count,type) into hive_sre_empty_dataset, and records the tables it names under the report's SRE code in hive_sre_result.
-- Values come from the importer (HiveSreScanResultImporter): ${serverId}, ${clusterName}, ${sreCode},
-- ${clusterScanExecutionId}, ${path_to_csv_file}. The rows of a table partition seen again are replaced.
CREATE TEMPORARY TABLE sre_csv_${uuid} (db_name TEXT, tbl_name TEXT, partition TEXT, path TEXT, dir_count TEXT, file_count TEXT, type TEXT);

COPY sre_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

DELETE FROM hive_sre_empty_dataset s USING sre_csv_${uuid} i
WHERE s.server_id = ${serverId} AND s.cluster_id = '${clusterName}'
  AND i.db_name = s.db_name AND i.tbl_name = s.tbl_name AND COALESCE(i.partition, '') = s.partition;

INSERT INTO hive_sre_empty_dataset (server_id, cluster_id, db_name, tbl_name, partition, path, dir_count, file_count, type)
SELECT ${serverId}, '${clusterName}', i.db_name, i.tbl_name, COALESCE(i.partition, ''), NULLIF(i.path, ''), CAST(NULLIF(i.dir_count, '') AS BIGINT), CAST(NULLIF(i.file_count, '') AS BIGINT), i.type
FROM sre_csv_${uuid} i;

INSERT INTO hive_sre_result (cluster_scan_execution_id, db_name, tbl_name, sre_code)
SELECT DISTINCT ${clusterScanExecutionId}, i.db_name, i.tbl_name, '${sreCode}'
FROM sre_csv_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_result r
                  WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId} AND r.db_name = i.db_name
                    AND r.tbl_name = i.tbl_name AND r.sre_code = '${sreCode}');

DROP TABLE sre_csv_${uuid};

-- Imports one Hive SRE report of a cluster scan (<report file name>.csv of the SRE tool, header:
-- db_name,tbl_name,partition,path,dir_count,file_count,total_size,avg_size) into hive_sre_small_file, and records the tables it names under the report's SRE code in hive_sre_result.
-- Values come from the importer (HiveSreScanResultImporter): ${serverId}, ${clusterName}, ${sreCode},
-- ${clusterScanExecutionId}, ${path_to_csv_file}. The rows of a table partition seen again are replaced.
CREATE LOCAL TEMPORARY TABLE sre_import_${uuid} AS
SELECT db_name, tbl_name, COALESCE(partition, '') AS partition, NULLIF(path, '') AS path, CAST(NULLIF(dir_count, '') AS BIGINT) AS dir_count, CAST(NULLIF(file_count, '') AS BIGINT) AS file_count, CAST(NULLIF(total_size, '') AS DOUBLE PRECISION) AS total_size, CAST(NULLIF(avg_size, '') AS DOUBLE PRECISION) AS avg_size
FROM CSVREAD('${path_to_csv_file}', NULL, 'charset=UTF-8');

DELETE FROM hive_sre_small_file s
WHERE s.server_id = ${serverId} AND s.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM sre_import_${uuid} i WHERE i.db_name = s.db_name AND i.tbl_name = s.tbl_name AND i.partition = s.partition);

INSERT INTO hive_sre_small_file (server_id, cluster_id, db_name, tbl_name, partition, path, dir_count, file_count, total_size, avg_size)
SELECT ${serverId}, '${clusterName}', i.db_name, i.tbl_name, i.partition, i.path, dir_count, file_count, total_size, avg_size
FROM sre_import_${uuid} i;

INSERT INTO hive_sre_result (cluster_scan_execution_id, db_name, tbl_name, sre_code)
SELECT DISTINCT ${clusterScanExecutionId}, i.db_name, i.tbl_name, '${sreCode}'
FROM sre_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_result r
                  WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId} AND r.db_name = i.db_name
                    AND r.tbl_name = i.tbl_name AND r.sre_code = '${sreCode}');

DROP TABLE sre_import_${uuid};

-- Imports one Hive SRE report of a cluster scan (<report file name>.csv of the SRE tool, header:
-- db_name,tbl_name,partition,path,dir_count,file_count,total_size,type) into hive_sre_volume, and records the tables it names under the report's SRE code in hive_sre_result.
-- Values come from the importer (HiveSreScanResultImporter): ${serverId}, ${clusterName}, ${sreCode},
-- ${clusterScanExecutionId}, ${path_to_csv_file}. The rows of a table partition seen again are replaced.
CREATE TEMPORARY TABLE sre_csv_${uuid} (db_name VARCHAR(255), tbl_name VARCHAR(255), `partition` TEXT, path TEXT, dir_count TEXT, file_count TEXT, total_size TEXT, type TEXT);

LOAD DATA LOCAL INFILE '${path_to_csv_file}' INTO TABLE sre_csv_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (db_name, tbl_name, `partition`, path, dir_count, file_count, total_size, type);

DELETE s FROM hive_sre_volume s JOIN sre_csv_${uuid} i
    ON i.db_name = s.db_name AND i.tbl_name = s.tbl_name AND i.`partition` = s.`partition`
WHERE s.server_id = ${serverId} AND s.cluster_id = '${clusterName}';

INSERT INTO hive_sre_volume (server_id, cluster_id, db_name, tbl_name, `partition`, path, dir_count, file_count, total_size, type)
SELECT ${serverId}, '${clusterName}', i.db_name, i.tbl_name, i.`partition`, NULLIF(i.path, ''), CAST(NULLIF(i.dir_count, '') AS SIGNED), CAST(NULLIF(i.file_count, '') AS SIGNED), i.total_size, i.type
FROM sre_csv_${uuid} i;

INSERT INTO hive_sre_result (cluster_scan_execution_id, db_name, tbl_name, sre_code)
SELECT DISTINCT ${clusterScanExecutionId}, i.db_name, i.tbl_name, '${sreCode}'
FROM sre_csv_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_result r
                  WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId} AND r.db_name = i.db_name
                    AND r.tbl_name = i.tbl_name AND r.sre_code = '${sreCode}');

DROP TEMPORARY TABLE sre_csv_${uuid};

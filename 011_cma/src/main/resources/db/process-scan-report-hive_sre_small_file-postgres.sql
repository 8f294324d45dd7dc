-- Postgres form of process-scan-report-hive_sre_small_file-h2.sql (DB_NAME,TBL_NAME,PARTITION,PATH,DIR_COUNT,FILE_COUNT,TOTAL_SIZE,AVG_SIZE).
CREATE TEMPORARY TABLE sre_csv_${uuid} (db_name TEXT, tbl_name TEXT, partition TEXT, path TEXT, dir_count TEXT, file_count TEXT, total_size TEXT, avg_size TEXT);

COPY sre_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO hive_sre_small_file (source_server_id, source_cluster_id, db_name, tbl_name, partition, path, dir_count, file_count, total_size, avg_size)
SELECT ${sourceServerId}, '${clusterName}', c.db_name, c.tbl_name, COALESCE(c.partition, ''), NULLIF(c.path, ''), CAST(NULLIF(c.dir_count, '') AS BIGINT), CAST(NULLIF(c.file_count, '') AS BIGINT), CAST(NULLIF(c.total_size, '') AS DOUBLE PRECISION), CAST(NULLIF(c.avg_size, '') AS DOUBLE PRECISION)
FROM sre_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_small_file s
                  WHERE s.source_server_id = ${sourceServerId} AND s.source_cluster_id = '${clusterName}'
                    AND s.db_name = c.db_name AND s.tbl_name = c.tbl_name AND s.partition = COALESCE(c.partition, ''));

INSERT INTO hive_sre_result (cluster_scan_execution_id, sre_code, db_name, tbl_name)
SELECT DISTINCT ${clusterScanExecutionId}, '${sreCode}', c.db_name, c.tbl_name
FROM sre_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_result r
                  WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId} AND r.sre_code = '${sreCode}'
                    AND r.db_name = c.db_name AND r.tbl_name = c.tbl_name);

DROP TABLE sre_csv_${uuid};

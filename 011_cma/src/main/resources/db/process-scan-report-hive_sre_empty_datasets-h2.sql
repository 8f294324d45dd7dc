-- Loads one Hive SRE report of a cluster scan (DB_NAME,TBL_NAME,PARTITION,PATH,TYPE,DIR_COUNT,FILE_COUNT) into hive_sre_empty_dataset,
-- and records which tables the report (SRE code ${sreCode}) names in hive_sre_result for this scan.
INSERT INTO hive_sre_empty_dataset (source_server_id, source_cluster_id, db_name, tbl_name, partition, path, type, dir_count, file_count)
SELECT ${sourceServerId}, '${clusterName}', c.DB_NAME, c.TBL_NAME, COALESCE(c.PARTITION, ''), NULLIF(c.PATH, ''), NULLIF(c.TYPE, ''), CAST(NULLIF(c.DIR_COUNT, '') AS BIGINT), CAST(NULLIF(c.FILE_COUNT, '') AS BIGINT)
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_empty_dataset s
                  WHERE s.source_server_id = ${sourceServerId} AND s.source_cluster_id = '${clusterName}'
                    AND s.db_name = c.DB_NAME AND s.tbl_name = c.TBL_NAME AND s.partition = COALESCE(c.PARTITION, ''));

INSERT INTO hive_sre_result (cluster_scan_execution_id, sre_code, db_name, tbl_name)
SELECT DISTINCT ${clusterScanExecutionId}, '${sreCode}', c.DB_NAME, c.TBL_NAME
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_result r
                  WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId} AND r.sre_code = '${sreCode}'
                    AND r.db_name = c.DB_NAME AND r.tbl_name = c.TBL_NAME);

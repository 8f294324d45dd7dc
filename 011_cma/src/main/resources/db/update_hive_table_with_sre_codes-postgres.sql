-- Postgres form of update_hive_table_with_sre_codes-h2.sql: after the SRE reports of a cluster scan are
-- imported, each Hive table of the scanned cluster that a report names gets the scan's SRE codes.
UPDATE hive_table t
SET sre_codes = (SELECT STRING_AGG(DISTINCT r.sre_code, ',' ORDER BY r.sre_code)
                 FROM hive_sre_result r
                 WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId}
                   AND r.db_name = t.name AND r.tbl_name = t.tbl_name)
WHERE EXISTS (SELECT 1 FROM cluster_command_execution e
              WHERE e.id = ${clusterScanExecutionId}
                AND e.source_server_id = t.source_server_id AND e.source_cluster_id = t.cluster_id)
  AND EXISTS (SELECT 1 FROM hive_sre_result r
              WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId}
                AND r.db_name = t.name AND r.tbl_name = t.tbl_name);

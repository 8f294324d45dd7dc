-- After the SRE reports of a cluster scan are imported: each Hive table of the scanned cluster that a
-- report names gets the comma-separated SRE codes of that scan.
UPDATE hive_table t
SET sre_codes = (SELECT LISTAGG(DISTINCT r.sre_code, ',') WITHIN GROUP (ORDER BY r.sre_code)
                 FROM hive_sre_result r
                 WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId}
                   AND r.db_name = t.name AND r.tbl_name = t.tbl_name)
WHERE EXISTS (SELECT 1 FROM cluster_command_execution e
              WHERE e.id = ${clusterScanExecutionId}
                AND e.source_server_id = t.source_server_id AND e.source_cluster_id = t.cluster_id)
  AND EXISTS (SELECT 1 FROM hive_sre_result r
              WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId}
                AND r.db_name = t.name AND r.tbl_name = t.tbl_name);

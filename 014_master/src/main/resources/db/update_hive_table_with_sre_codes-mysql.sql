-- After the SRE reports of a scan are imported (HiveSreScanResultImporter): sets the sre_codes of every Hive
-- table of the scanned cluster to the codes the scan ${clusterScanExecutionId} found for it (comma separated;
-- NULL when it found none). The cluster is the one of the scan's command execution.
UPDATE hive_table t SET sre_codes = (
    SELECT GROUP_CONCAT(DISTINCT r.sre_code ORDER BY r.sre_code SEPARATOR ',')
    FROM hive_sre_result r JOIN hive_database d ON d.name = r.db_name
    WHERE r.cluster_scan_execution_id = ${clusterScanExecutionId} AND d.id = t.hive_database_id AND r.tbl_name = t.tbl_name)
WHERE EXISTS (SELECT 1 FROM cluster_command_execution e
              WHERE e.id = ${clusterScanExecutionId} AND e.server_id = t.server_id AND e.cluster_id = t.cluster_id);

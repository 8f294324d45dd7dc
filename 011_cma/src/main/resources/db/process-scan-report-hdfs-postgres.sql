-- Postgres form of process-scan-report-hdfs-h2.sql: the CSV is read by COPY (server side, so the
-- database user needs pg_read_server_files) into a temporary table, then loaded into hdfs_location.
CREATE TEMPORARY TABLE hdfs_csv_${uuid} (path TEXT, replication TEXT, modification_time TEXT, access_time TEXT,
    preferred_block_size TEXT, blocks_count TEXT, file_size TEXT, nsquota TEXT, dsquota TEXT, permission TEXT,
    user_name TEXT, group_name TEXT);

COPY hdfs_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO hdfs_location (source_server_id, cluster_id, path, replication, modification_time, access_time,
                           preferred_block_size, blocks_count, file_size, nsquota, dsquota, permission,
                           user_name, group_name)
SELECT ${sourceServerId}, '${clusterName}', c.path, CAST(c.replication AS BIGINT),
       TO_TIMESTAMP(c.modification_time, 'YYYY-MM-DD HH24:MI'), TO_TIMESTAMP(c.access_time, 'YYYY-MM-DD HH24:MI'),
       CAST(c.preferred_block_size AS BIGINT), CAST(c.blocks_count AS BIGINT), CAST(c.file_size AS BIGINT),
       CAST(c.nsquota AS BIGINT), CAST(c.dsquota AS BIGINT), c.permission, c.user_name, c.group_name
FROM hdfs_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hdfs_location h
                  WHERE h.source_server_id = ${sourceServerId} AND h.cluster_id = '${clusterName}' AND h.path = c.path);

UPDATE hdfs_location c
SET parent_id = (SELECT MIN(p.id) FROM hdfs_location p
                 WHERE p.source_server_id = c.source_server_id AND p.cluster_id = c.cluster_id
                   AND p.path = COALESCE(NULLIF(REGEXP_REPLACE(c.path, '/[^/]*$', ''), ''), '/'))
WHERE c.source_server_id = ${sourceServerId} AND c.cluster_id = '${clusterName}'
  AND c.parent_id IS NULL AND c.path <> '/';

DROP TABLE hdfs_csv_${uuid};

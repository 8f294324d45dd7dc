-- Loads one HDFS listing of a cluster scan (CSV with the header of `hdfs oiv -p Delimited`:
-- Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,FileSize,NSQUOTA,
-- DSQUOTA,Permission,UserName,GroupName; times as yyyy-MM-dd HH:mm) into hdfs_location.
-- A path already known for the cluster is kept; parents are linked by path afterwards.
INSERT INTO hdfs_location (source_server_id, cluster_id, path, replication, modification_time, access_time,
                           preferred_block_size, blocks_count, file_size, nsquota, dsquota, permission,
                           user_name, group_name)
SELECT ${sourceServerId}, '${clusterName}', c.PATH, CAST(c.REPLICATION AS BIGINT),
       PARSEDATETIME(c.MODIFICATIONTIME, 'yyyy-MM-dd HH:mm'), PARSEDATETIME(c.ACCESSTIME, 'yyyy-MM-dd HH:mm'),
       CAST(c.PREFERREDBLOCKSIZE AS BIGINT), CAST(c.BLOCKSCOUNT AS BIGINT), CAST(c.FILESIZE AS BIGINT),
       CAST(c.NSQUOTA AS BIGINT), CAST(c.DSQUOTA AS BIGINT), c.PERMISSION, c.USERNAME, c.GROUPNAME
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hdfs_location h
                  WHERE h.source_server_id = ${sourceServerId} AND h.cluster_id = '${clusterName}' AND h.path = c.PATH);

UPDATE hdfs_location c
SET parent_id = (SELECT MIN(p.id) FROM hdfs_location p
                 WHERE p.source_server_id = c.source_server_id AND p.cluster_id = c.cluster_id
                   AND p.path = COALESCE(NULLIF(REGEXP_REPLACE(c.path, '/[^/]*$', ''), ''), '/'))
WHERE c.source_server_id = ${sourceServerId} AND c.cluster_id = '${clusterName}'
  AND c.parent_id IS NULL AND c.path <> '/';

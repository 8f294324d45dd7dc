-- Imports the HDFS listing of a cluster scan (a CSV with the header of `hdfs oiv -p Delimited`:
-- Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,FileSize,NSQUOTA,DSQUOTA,
-- Permission,UserName,GroupName; times as yyyy-MM-dd HH:mm) into fs_location as HDFS locations.
-- Values come from the importer (HdfsDataScanResultImporter): ${serverId}, ${clusterName}, ${path_to_csv_file}
-- and ${hbase_root_dir}; the files below the HBase root dir are HBase's own and are left out.
-- A path seen again is updated in place (its id and labels stay), a new one is added; parents are linked by path.
CREATE LOCAL TEMPORARY TABLE hdfs_import_${uuid} AS
SELECT Path AS path, CAST(NULLIF(Replication, '') AS BIGINT) AS replication,
       PARSEDATETIME(NULLIF(ModificationTime, ''), 'yyyy-MM-dd HH:mm') AS modification_time,
       PARSEDATETIME(NULLIF(AccessTime, ''), 'yyyy-MM-dd HH:mm') AS access_time,
       CAST(NULLIF(PreferredBlockSize, '') AS BIGINT) AS preferred_block_size, CAST(NULLIF(BlocksCount, '') AS BIGINT) AS blocks_count,
       CAST(NULLIF(FileSize, '') AS BIGINT) AS file_size, CAST(NULLIF(NSQUOTA, '') AS BIGINT) AS ns_quota,
       CAST(NULLIF(DSQUOTA, '') AS BIGINT) AS ds_quota, Permission AS permission, UserName AS user_name, GroupName AS group_name,
       LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(Path)))) AS hashed_path
FROM CSVREAD('${path_to_csv_file}', NULL, 'charset=UTF-8')
WHERE '${hbase_root_dir}' = '' OR Path NOT LIKE '${hbase_root_dir}/%';

UPDATE fs_location f SET
    (replication, modification_time, access_time, preferred_block_size, blocks_count, file_size, ns_quota, ds_quota,
     permission, user_name, group_name) =
    (SELECT i.replication, i.modification_time, i.access_time, i.preferred_block_size, i.blocks_count, i.file_size,
            i.ns_quota, i.ds_quota, i.permission, i.user_name, i.group_name
     FROM hdfs_import_${uuid} i WHERE i.hashed_path = f.hashed_path AND i.path = f.path)
WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.storage_protocol_type = 'HDFS'
  AND EXISTS (SELECT 1 FROM hdfs_import_${uuid} i WHERE i.hashed_path = f.hashed_path AND i.path = f.path);

INSERT INTO fs_location (storage_protocol_type, server_id, cluster_id, hashed_path, path, replication, modification_time,
                         access_time, preferred_block_size, blocks_count, file_size, ns_quota, ds_quota, permission,
                         user_name, group_name, location_status)
SELECT 'HDFS', ${serverId}, '${clusterName}', i.hashed_path, i.path, i.replication, i.modification_time, i.access_time,
       i.preferred_block_size, i.blocks_count, i.file_size, i.ns_quota, i.ds_quota, i.permission, i.user_name,
       i.group_name, 'SCANNED'
FROM hdfs_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM fs_location f
                  WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.storage_protocol_type = 'HDFS'
                    AND f.hashed_path = i.hashed_path AND f.path = i.path);

UPDATE fs_location c SET parent_id = (
    SELECT MIN(p.id) FROM fs_location p
    WHERE p.server_id = c.server_id AND p.cluster_id = c.cluster_id AND p.storage_protocol_type = 'HDFS'
      AND p.path = COALESCE(NULLIF(REGEXP_REPLACE(c.path, '/[^/]*$', ''), ''), '/'))
WHERE c.server_id = ${serverId} AND c.cluster_id = '${clusterName}' AND c.storage_protocol_type = 'HDFS'
  AND c.parent_id IS NULL AND c.path <> '/';

DROP TABLE hdfs_import_${uuid};

-- Imports the HDFS listing of a cluster scan (a CSV with the header of `hdfs oiv -p Delimited`:
-- Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,FileSize,NSQUOTA,DSQUOTA,
-- Permission,UserName,GroupName; times as yyyy-MM-dd HH:mm) into fs_location as HDFS locations.
-- Values come from the importer (HdfsDataScanResultImporter): ${serverId}, ${clusterName}, ${path_to_csv_file}
-- and ${hbase_root_dir}; the files below the HBase root dir are HBase's own and are left out.
-- A path seen again is updated in place (its id and labels stay), a new one is added; parents are linked by path.
CREATE TEMPORARY TABLE hdfs_csv_${uuid} (path TEXT, replication TEXT, modification_time TEXT, access_time TEXT,
    preferred_block_size TEXT, blocks_count TEXT, file_size TEXT, ns_quota TEXT, ds_quota TEXT, permission TEXT,
    user_name TEXT, group_name TEXT);

COPY hdfs_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

CREATE TEMPORARY TABLE hdfs_import_${uuid} AS
SELECT path, CAST(NULLIF(replication, '') AS BIGINT) AS replication,
       to_timestamp(NULLIF(modification_time, ''), 'YYYY-MM-DD HH24:MI')::timestamp AS modification_time,
       to_timestamp(NULLIF(access_time, ''), 'YYYY-MM-DD HH24:MI')::timestamp AS access_time,
       CAST(NULLIF(preferred_block_size, '') AS BIGINT) AS preferred_block_size, CAST(NULLIF(blocks_count, '') AS BIGINT) AS blocks_count,
       CAST(NULLIF(file_size, '') AS BIGINT) AS file_size, CAST(NULLIF(ns_quota, '') AS BIGINT) AS ns_quota,
       CAST(NULLIF(ds_quota, '') AS BIGINT) AS ds_quota, permission, user_name, group_name,
       encode(sha256(convert_to(path, 'UTF8')), 'hex') AS hashed_path
FROM hdfs_csv_${uuid}
WHERE '${hbase_root_dir}' = '' OR path NOT LIKE '${hbase_root_dir}/%';

UPDATE fs_location f SET replication = i.replication, modification_time = i.modification_time, access_time = i.access_time,
    preferred_block_size = i.preferred_block_size, blocks_count = i.blocks_count, file_size = i.file_size,
    ns_quota = i.ns_quota, ds_quota = i.ds_quota, permission = i.permission, user_name = i.user_name, group_name = i.group_name
FROM hdfs_import_${uuid} i
WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.storage_protocol_type = 'HDFS'
  AND i.hashed_path = f.hashed_path AND i.path = f.path;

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

UPDATE fs_location c SET parent_id = p.id
FROM fs_location p
WHERE c.server_id = ${serverId} AND c.cluster_id = '${clusterName}' AND c.storage_protocol_type = 'HDFS'
  AND c.parent_id IS NULL AND c.path <> '/'
  AND p.server_id = c.server_id AND p.cluster_id = c.cluster_id AND p.storage_protocol_type = 'HDFS'
  AND p.path = COALESCE(NULLIF(regexp_replace(c.path, '/[^/]*$', ''), ''), '/');

DROP TABLE hdfs_import_${uuid};
DROP TABLE hdfs_csv_${uuid};

-- Imports the HDFS listing of a cluster scan (a CSV with the header of `hdfs oiv -p Delimited`:
-- Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,FileSize,NSQUOTA,DSQUOTA,
-- Permission,UserName,GroupName; times as yyyy-MM-dd HH:mm) into fs_location as HDFS locations.
-- Values come from the importer (HdfsDataScanResultImporter): ${serverId}, ${clusterName}, ${path_to_csv_file}
-- and ${hbase_root_dir}; the files below the HBase root dir are HBase's own and are left out.
-- A path seen again is updated in place (its id and labels stay), a new one is added; parents are linked by path.
CREATE TEMPORARY TABLE hdfs_csv_${uuid} (path TEXT, replication TEXT, modification_time TEXT, access_time TEXT,
    preferred_block_size TEXT, blocks_count TEXT, file_size TEXT, ns_quota TEXT, ds_quota TEXT, permission TEXT,
    user_name TEXT, group_name TEXT);

LOAD DATA LOCAL INFILE '${path_to_csv_file}' INTO TABLE hdfs_csv_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (path, replication, modification_time, access_time, preferred_block_size, blocks_count, file_size, ns_quota, ds_quota,
     permission, user_name, group_name);

CREATE TEMPORARY TABLE hdfs_import_${uuid} AS
SELECT path, CAST(NULLIF(replication, '') AS SIGNED) AS replication,
       STR_TO_DATE(NULLIF(modification_time, ''), '%Y-%m-%d %H:%i') AS modification_time,
       STR_TO_DATE(NULLIF(access_time, ''), '%Y-%m-%d %H:%i') AS access_time,
       CAST(NULLIF(preferred_block_size, '') AS SIGNED) AS preferred_block_size, CAST(NULLIF(blocks_count, '') AS SIGNED) AS blocks_count,
       CAST(NULLIF(file_size, '') AS SIGNED) AS file_size, CAST(NULLIF(ns_quota, '') AS SIGNED) AS ns_quota,
       CAST(NULLIF(ds_quota, '') AS SIGNED) AS ds_quota, permission, user_name, group_name, SHA2(path, 256) AS hashed_path
FROM hdfs_csv_${uuid}
WHERE '${hbase_root_dir}' = '' OR path NOT LIKE '${hbase_root_dir}/%';

UPDATE fs_location f JOIN hdfs_import_${uuid} i ON i.hashed_path = f.hashed_path AND i.path = f.path
SET f.replication = i.replication, f.modification_time = i.modification_time, f.access_time = i.access_time,
    f.preferred_block_size = i.preferred_block_size, f.blocks_count = i.blocks_count, f.file_size = i.file_size,
    f.ns_quota = i.ns_quota, f.ds_quota = i.ds_quota, f.permission = i.permission, f.user_name = i.user_name,
    f.group_name = i.group_name
WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.storage_protocol_type = 'HDFS';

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

UPDATE fs_location c JOIN fs_location p
    ON p.server_id = c.server_id AND p.cluster_id = c.cluster_id AND p.storage_protocol_type = 'HDFS'
   AND p.path = COALESCE(NULLIF(REGEXP_REPLACE(c.path, '/[^/]*$', ''), ''), '/')
SET c.parent_id = p.id
WHERE c.server_id = ${serverId} AND c.cluster_id = '${clusterName}' AND c.storage_protocol_type = 'HDFS'
  AND c.parent_id IS NULL AND c.path <> '/';

DROP TEMPORARY TABLE hdfs_import_${uuid};
DROP TEMPORARY TABLE hdfs_csv_${uuid};

-- Imports the Hive metastore listing of a cluster scan (hive_ms.csv; the importer renames its DB_NAME
-- column to NAME: NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION)
-- into hive_database and hive_table. Values come from the importer (HiveTableScanResultImporter):
-- ${serverId}, ${clusterName}, ${path_to_csv_file}. Databases and tables seen again are updated in place
-- (their ids and labels stay), new ones are added; location_path is the location without scheme and authority.
CREATE LOCAL TEMPORARY TABLE hive_import_${uuid} AS
SELECT NAME AS db_name, TBL_NAME AS tbl_name, TBL_TYPE AS tbl_type, CAST(NULLIF(IS_PARTITIONED, '') AS BOOLEAN) AS is_partitioned,
       NULLIF(PKEY_NAME, '') AS pkey_name, CAST(NULLIF(PARTITION_COUNT, '') AS BIGINT) AS partition_count,
       NULLIF(DB_LOCATION_URI, '') AS db_location_uri, NULLIF(LOCATION, '') AS location_uri
FROM CSVREAD('${path_to_csv_file}', NULL, 'charset=UTF-8');

INSERT INTO hive_database (server_id, cluster_id, name, location_uri, location_path)
SELECT ${serverId}, '${clusterName}', i.db_name, MAX(i.db_location_uri), REGEXP_REPLACE(MAX(i.db_location_uri), '^[A-Za-z0-9+.-]+://[^/]*', '')
FROM hive_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_database d WHERE d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name)
GROUP BY i.db_name;

UPDATE hive_table t SET
    (tbl_type, is_partitioned, pkey_name, partition_count, location_uri, location_path) =
    (SELECT i.tbl_type, i.is_partitioned, i.pkey_name, i.partition_count, i.location_uri,
            REGEXP_REPLACE(i.location_uri, '^[A-Za-z0-9+.-]+://[^/]*', '')
     FROM hive_import_${uuid} i JOIN hive_database d ON d.name = i.db_name
     WHERE d.id = t.hive_database_id AND i.tbl_name = t.tbl_name)
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM hive_import_${uuid} i JOIN hive_database d ON d.name = i.db_name
              WHERE d.id = t.hive_database_id AND i.tbl_name = t.tbl_name);

INSERT INTO hive_table (server_id, cluster_id, hive_database_id, tbl_name, tbl_type, is_partitioned, pkey_name,
                        partition_count, location_uri, location_path, table_status)
SELECT ${serverId}, '${clusterName}', d.id, i.tbl_name, i.tbl_type, i.is_partitioned, i.pkey_name, i.partition_count,
       i.location_uri, REGEXP_REPLACE(i.location_uri, '^[A-Za-z0-9+.-]+://[^/]*', ''), 'NEW'
FROM hive_import_${uuid} i
JOIN hive_database d ON d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name
WHERE NOT EXISTS (SELECT 1 FROM hive_table t WHERE t.hive_database_id = d.id AND t.tbl_name = i.tbl_name);

DROP TABLE hive_import_${uuid};

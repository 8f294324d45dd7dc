-- Imports the Hive metastore listing of a cluster scan (hive_ms.csv; the importer renames its DB_NAME
-- column to NAME: NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION)
-- into hive_database and hive_table. Values come from the importer (HiveTableScanResultImporter):
-- ${serverId}, ${clusterName}, ${path_to_csv_file}. Databases and tables seen again are updated in place
-- (their ids and labels stay), new ones are added; location_path is the location without scheme and authority.
CREATE TEMPORARY TABLE hive_csv_${uuid} (db_name VARCHAR(255), tbl_name VARCHAR(255), tbl_type TEXT, is_partitioned TEXT,
    pkey_name TEXT, partition_count TEXT, db_location_uri TEXT, location_uri TEXT);

LOAD DATA LOCAL INFILE '${path_to_csv_file}' INTO TABLE hive_csv_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (db_name, tbl_name, tbl_type, is_partitioned, pkey_name, partition_count, db_location_uri, location_uri);

INSERT INTO hive_database (server_id, cluster_id, name, location_uri, location_path)
SELECT ${serverId}, '${clusterName}', i.db_name, MAX(NULLIF(i.db_location_uri, '')),
       REGEXP_REPLACE(MAX(NULLIF(i.db_location_uri, '')), '^[A-Za-z0-9+.-]+://[^/]*', '')
FROM hive_csv_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_database d WHERE d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name)
GROUP BY i.db_name;

UPDATE hive_table t
JOIN hive_database d ON d.id = t.hive_database_id
JOIN hive_csv_${uuid} i ON i.db_name = d.name AND i.tbl_name = t.tbl_name
SET t.tbl_type = i.tbl_type, t.is_partitioned = (LOWER(i.is_partitioned) = 'true'), t.pkey_name = NULLIF(i.pkey_name, ''),
    t.partition_count = CAST(NULLIF(i.partition_count, '') AS SIGNED), t.location_uri = NULLIF(i.location_uri, ''),
    t.location_path = REGEXP_REPLACE(NULLIF(i.location_uri, ''), '^[A-Za-z0-9+.-]+://[^/]*', '')
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}';

INSERT INTO hive_table (server_id, cluster_id, hive_database_id, tbl_name, tbl_type, is_partitioned, pkey_name,
                        partition_count, location_uri, location_path, table_status)
SELECT ${serverId}, '${clusterName}', d.id, i.tbl_name, i.tbl_type, (LOWER(i.is_partitioned) = 'true'), NULLIF(i.pkey_name, ''),
       CAST(NULLIF(i.partition_count, '') AS SIGNED), NULLIF(i.location_uri, ''),
       REGEXP_REPLACE(NULLIF(i.location_uri, ''), '^[A-Za-z0-9+.-]+://[^/]*', ''), 'NEW'
FROM hive_csv_${uuid} i
JOIN hive_database d ON d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name
WHERE NOT EXISTS (SELECT 1 FROM hive_table t WHERE t.hive_database_id = d.id AND t.tbl_name = i.tbl_name);

DROP TEMPORARY TABLE hive_csv_${uuid};

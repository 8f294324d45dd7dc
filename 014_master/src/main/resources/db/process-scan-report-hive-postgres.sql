-- Imports the Hive metastore listing of a cluster scan (hive_ms.csv; the importer renames its DB_NAME
-- column to NAME: NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION)
-- into hive_database and hive_table. Values come from the importer (HiveTableScanResultImporter):
-- ${serverId}, ${clusterName}, ${path_to_csv_file}. Databases and tables seen again are updated in place
-- (their ids and labels stay), new ones are added; location_path is the location without scheme and authority.
CREATE TEMPORARY TABLE hive_csv_${uuid} (db_name TEXT, tbl_name TEXT, tbl_type TEXT, is_partitioned TEXT, pkey_name TEXT,
    partition_count TEXT, db_location_uri TEXT, location_uri TEXT);

COPY hive_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

CREATE TEMPORARY TABLE hive_import_${uuid} AS
SELECT db_name, tbl_name, tbl_type, CAST(NULLIF(is_partitioned, '') AS BOOLEAN) AS is_partitioned,
       NULLIF(pkey_name, '') AS pkey_name, CAST(NULLIF(partition_count, '') AS BIGINT) AS partition_count,
       NULLIF(db_location_uri, '') AS db_location_uri, NULLIF(location_uri, '') AS location_uri
FROM hive_csv_${uuid};

INSERT INTO hive_database (server_id, cluster_id, name, location_uri, location_path)
SELECT ${serverId}, '${clusterName}', i.db_name, MAX(i.db_location_uri), regexp_replace(MAX(i.db_location_uri), '^[A-Za-z0-9+.-]+://[^/]*', '')
FROM hive_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_database d WHERE d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name)
GROUP BY i.db_name;

UPDATE hive_table t SET tbl_type = i.tbl_type, is_partitioned = i.is_partitioned, pkey_name = i.pkey_name,
    partition_count = i.partition_count, location_uri = i.location_uri,
    location_path = regexp_replace(i.location_uri, '^[A-Za-z0-9+.-]+://[^/]*', '')
FROM hive_import_${uuid} i JOIN hive_database d ON d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}' AND d.id = t.hive_database_id AND i.tbl_name = t.tbl_name;

INSERT INTO hive_table (server_id, cluster_id, hive_database_id, tbl_name, tbl_type, is_partitioned, pkey_name,
                        partition_count, location_uri, location_path, table_status)
SELECT ${serverId}, '${clusterName}', d.id, i.tbl_name, i.tbl_type, i.is_partitioned, i.pkey_name, i.partition_count,
       i.location_uri, regexp_replace(i.location_uri, '^[A-Za-z0-9+.-]+://[^/]*', ''), 'NEW'
FROM hive_import_${uuid} i
JOIN hive_database d ON d.server_id = ${serverId} AND d.cluster_id = '${clusterName}' AND d.name = i.db_name
WHERE NOT EXISTS (SELECT 1 FROM hive_table t WHERE t.hive_database_id = d.id AND t.tbl_name = i.tbl_name);

DROP TABLE hive_import_${uuid};
DROP TABLE hive_csv_${uuid};

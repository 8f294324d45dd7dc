-- Loads one Hive metastore listing of a cluster scan (hive_ms.csv; the importer renames its DB_NAME
-- column to NAME: NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,
-- LOCATION) into hive_table. A table already known for the cluster is kept.
INSERT INTO hive_table (source_server_id, cluster_id, name, tbl_name, tbl_type, is_partitioned, pkey_name,
                        partition_count, db_location_uri, location)
SELECT ${sourceServerId}, '${clusterName}', c.NAME, c.TBL_NAME, c.TBL_TYPE,
       CAST(c.IS_PARTITIONED AS BOOLEAN), NULLIF(c.PKEY_NAME, ''), CAST(NULLIF(c.PARTITION_COUNT, '') AS BIGINT),
       c.DB_LOCATION_URI, NULLIF(c.LOCATION, '')
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hive_table t
                  WHERE t.source_server_id = ${sourceServerId} AND t.cluster_id = '${clusterName}'
                    AND t.name = c.NAME AND t.tbl_name = c.TBL_NAME);

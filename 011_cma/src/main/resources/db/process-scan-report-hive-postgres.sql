-- Postgres form of process-scan-report-hive-h2.sql: hive_ms.csv (NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,
-- PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION) is read by COPY into a temporary table.
CREATE TEMPORARY TABLE hive_csv_${uuid} (name TEXT, tbl_name TEXT, tbl_type TEXT, is_partitioned TEXT,
    pkey_name TEXT, partition_count TEXT, db_location_uri TEXT, location TEXT);

COPY hive_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO hive_table (source_server_id, cluster_id, name, tbl_name, tbl_type, is_partitioned, pkey_name,
                        partition_count, db_location_uri, location)
SELECT ${sourceServerId}, '${clusterName}', c.name, c.tbl_name, c.tbl_type,
       CAST(c.is_partitioned AS BOOLEAN), NULLIF(c.pkey_name, ''), CAST(NULLIF(c.partition_count, '') AS BIGINT),
       c.db_location_uri, NULLIF(c.location, '')
FROM hive_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hive_table t
                  WHERE t.source_server_id = ${sourceServerId} AND t.cluster_id = '${clusterName}'
                    AND t.name = c.name AND t.tbl_name = c.tbl_name);

DROP TABLE hive_csv_${uuid};

-- Postgres form of process-scan-report-hbase-h2.sql (result.csv: NAME,TABLE_NAME,DESCRIPTION).
CREATE TEMPORARY TABLE hbase_csv_${uuid} (name TEXT, table_name TEXT, description TEXT);

COPY hbase_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO hbase_table (source_server_id, cluster_id, name, table_name, description)
SELECT ${sourceServerId}, '${clusterName}', c.name, c.table_name, NULLIF(c.description, '')
FROM hbase_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hbase_table t
                  WHERE t.source_server_id = ${sourceServerId} AND t.cluster_id = '${clusterName}'
                    AND t.name = c.name AND t.table_name = c.table_name);

DROP TABLE hbase_csv_${uuid};

-- Loads one HBase table listing of a cluster scan (result.csv: NAME,TABLE_NAME,DESCRIPTION, where NAME
-- is the namespace) into hbase_table. A table already known for the cluster is kept.
INSERT INTO hbase_table (source_server_id, cluster_id, name, table_name, description)
SELECT ${sourceServerId}, '${clusterName}', c.NAME, c.TABLE_NAME, NULLIF(c.DESCRIPTION, '')
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hbase_table t
                  WHERE t.source_server_id = ${sourceServerId} AND t.cluster_id = '${clusterName}'
                    AND t.name = c.NAME AND t.table_name = c.TABLE_NAME);

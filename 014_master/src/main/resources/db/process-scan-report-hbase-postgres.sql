-- Imports the HBase table scan report (result.csv of the hbase scanner) of one cluster.
-- CSV header: namespace,table_name,table_type,table_size,description
-- Values come from the importer (ClusterScanResultImporter): ${serverId}, ${clusterName},
-- ${path_to_csv_file}. A table seen again is updated in place (its labels stay), a new one is added.
CREATE TEMPORARY TABLE hbase_import_${uuid} (namespace VARCHAR(255), table_name VARCHAR(255), table_type VARCHAR(255), table_size VARCHAR(255), description TEXT);

COPY hbase_import_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

UPDATE hbase_table t SET table_type = i.table_type, table_size = CAST(NULLIF(i.table_size, '') AS BIGINT), description = i.description
FROM hbase_import_${uuid} i
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}' AND t.name = i.namespace AND t.table_name = i.table_name;

INSERT INTO hbase_table (server_id, cluster_id, name, table_name, table_type, table_size, description)
SELECT ${serverId}, '${clusterName}', i.namespace, i.table_name, i.table_type, CAST(NULLIF(i.table_size, '') AS BIGINT), i.description
FROM hbase_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hbase_table t
                  WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}'
                    AND t.name = i.namespace AND t.table_name = i.table_name);

DROP TABLE hbase_import_${uuid};

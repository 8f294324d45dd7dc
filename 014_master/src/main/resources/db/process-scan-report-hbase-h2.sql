-- Imports the HBase table scan report (result.csv of the hbase scanner) of one cluster.
-- CSV header: namespace,table_name,table_type,table_size,description
-- Values come from the importer (ClusterScanResultImporter): ${serverId}, ${clusterName},
-- ${path_to_csv_file}. A table seen again is updated in place (its labels stay), a new one is added.
CREATE LOCAL TEMPORARY TABLE hbase_import_${uuid} AS
SELECT namespace, table_name, table_type, CAST(NULLIF(table_size, '') AS BIGINT) AS table_size, description
FROM CSVREAD('${path_to_csv_file}', NULL, 'charset=UTF-8');

UPDATE hbase_table t SET
    table_type = (SELECT i.table_type FROM hbase_import_${uuid} i WHERE i.namespace = t.name AND i.table_name = t.table_name),
    table_size = (SELECT i.table_size FROM hbase_import_${uuid} i WHERE i.namespace = t.name AND i.table_name = t.table_name),
    description = (SELECT i.description FROM hbase_import_${uuid} i WHERE i.namespace = t.name AND i.table_name = t.table_name)
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM hbase_import_${uuid} i WHERE i.namespace = t.name AND i.table_name = t.table_name);

INSERT INTO hbase_table (server_id, cluster_id, name, table_name, table_type, table_size, description)
SELECT ${serverId}, '${clusterName}', i.namespace, i.table_name, i.table_type, i.table_size, i.description
FROM hbase_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hbase_table t
                  WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}'
                    AND t.name = i.namespace AND t.table_name = i.table_name);

DROP TABLE hbase_import_${uuid};

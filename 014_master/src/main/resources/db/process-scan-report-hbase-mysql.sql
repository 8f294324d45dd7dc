-- Imports the HBase table scan report (result.csv of the hbase scanner) of one cluster.
-- CSV header: namespace,table_name,table_type,table_size,description
-- Values come from the importer (ClusterScanResultImporter): ${serverId}, ${clusterName},
-- ${path_to_csv_file}. A table seen again is updated in place (its labels stay), a new one is added.
CREATE TEMPORARY TABLE hbase_import_${uuid} (namespace VARCHAR(255), table_name VARCHAR(255), table_type VARCHAR(255), table_size VARCHAR(255), description TEXT);

LOAD DATA LOCAL INFILE '${path_to_csv_file}' INTO TABLE hbase_import_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (namespace, table_name, table_type, table_size, description);

UPDATE hbase_table t JOIN hbase_import_${uuid} i ON t.name = i.namespace AND t.table_name = i.table_name
SET t.table_type = i.table_type, t.table_size = CAST(NULLIF(i.table_size, '') AS SIGNED), t.description = i.description
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}';

INSERT INTO hbase_table (server_id, cluster_id, name, table_name, table_type, table_size, description)
SELECT ${serverId}, '${clusterName}', i.namespace, i.table_name, i.table_type, CAST(NULLIF(i.table_size, '') AS SIGNED), i.description
FROM hbase_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hbase_table t
                  WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}'
                    AND t.name = i.namespace AND t.table_name = i.table_name);

DROP TEMPORARY TABLE hbase_import_${uuid};

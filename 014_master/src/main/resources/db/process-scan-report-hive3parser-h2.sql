-- Imports the report of the Hive SQL parser of a cluster scan (hive3parser folder) of one cluster.
-- mapping.csv (path,working_file_path: each SQL file found, with its copy under the scan's data folder) goes to
-- hive_sql_file, with the copy's content; results.csv (path,statement,error_message: the statements the parser
-- flags) to hive_statement; hive_db_table_resource.csv (path,database_name,table_name: the tables a file uses) to
-- hive_sql_file_table. A file seen again is updated in place (its labels stay); the statements and tables of the
-- files in the report are replaced. The location type comes from the path's protocol (hdfs://, ofs://..., else the node).
-- Values come from the importer (HiveParserResultImporter): ${serverId}, ${clusterName}, ${path_to_csv_file}
-- (results.csv), ${path_to_mapping_csv_file}, ${path_to_db_table_file}, ${data_path}.
CREATE LOCAL TEMPORARY TABLE hive_sql_import_${uuid} AS
SELECT path, LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(path)))) AS hashed_path, NULLIF(working_file_path, '') AS working_file_path,
       CASE WHEN path LIKE 'hdfs://%' THEN 'HDFS' WHEN path LIKE 'ofs://%' OR path LIKE 'o3fs://%' OR path LIKE 'o3://%' THEN 'OZONE'
            ELSE 'NODE' END AS location_type
FROM CSVREAD('${path_to_mapping_csv_file}', NULL, 'charset=UTF-8');

UPDATE hive_sql_file f SET
    (path, working_file_path, location_type, content) =
    (SELECT i.path, i.working_file_path, i.location_type,
            CASE WHEN i.working_file_path IS NULL THEN NULL ELSE FILE_READ('${data_path}' || i.working_file_path, 'UTF-8') END
     FROM hive_sql_import_${uuid} i WHERE i.hashed_path = f.hashed_path)
WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM hive_sql_import_${uuid} i WHERE i.hashed_path = f.hashed_path);

INSERT INTO hive_sql_file (server_id, cluster_id, hashed_path, path, working_file_path, location_type, content, changed)
SELECT ${serverId}, '${clusterName}', i.hashed_path, i.path, i.working_file_path, i.location_type,
       CASE WHEN i.working_file_path IS NULL THEN NULL ELSE FILE_READ('${data_path}' || i.working_file_path, 'UTF-8') END, FALSE
FROM hive_sql_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file f
                  WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.hashed_path = i.hashed_path);

DELETE FROM hive_statement s
WHERE s.server_id = ${serverId} AND s.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM hive_sql_import_${uuid} i WHERE i.hashed_path = s.hashed_path);

INSERT INTO hive_statement (server_id, cluster_id, hashed_path, path, statement, error_message)
SELECT ${serverId}, '${clusterName}', LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(c.path)))), c.path, c.statement, MAX(c.error_message)
FROM CSVREAD('${path_to_csv_file}', NULL, 'charset=UTF-8') c
GROUP BY c.path, c.statement;

DELETE FROM hive_sql_file_table t
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM hive_sql_import_${uuid} i WHERE i.hashed_path = t.hashed_path);

INSERT INTO hive_sql_file_table (server_id, cluster_id, hashed_path, path, database_name, table_name)
SELECT DISTINCT ${serverId}, '${clusterName}', LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(c.path)))), c.path, c.database_name, c.table_name
FROM CSVREAD('${path_to_db_table_file}', NULL, 'charset=UTF-8') c;

DROP TABLE hive_sql_import_${uuid};

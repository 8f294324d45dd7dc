-- Loads the Hive SQL scan of a cluster (the parser's folder): mapping.csv (PATH,WORKING_FILE_PATH: each
-- Hive SQL file and the copy the parser fetched, whose text becomes the file's content) into
-- hive_sql_file, results.csv (PATH,STATEMENT,ERROR_MESSAGE) into hive_statement and
-- hive_db_table_resource.csv (PATH,DATABASE_NAME,TABLE_NAME) into hive_sql_file_table. Rows already
-- known are kept.
INSERT INTO hive_sql_file (source_server_id, source_cluster_id, path, working_file_path, content, changed)
SELECT ${sourceServerId}, '${clusterName}', c.PATH, c.WORKING_FILE_PATH,
       CAST(FILE_READ(c.WORKING_FILE_PATH, 'UTF-8') AS VARCHAR), FALSE
FROM CSVREAD('${path_to_mapping_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file f
                  WHERE f.source_server_id = ${sourceServerId} AND f.source_cluster_id = '${clusterName}' AND f.path = c.PATH);

INSERT INTO hive_statement (source_server_id, source_cluster_id, path, statement, error_message)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.PATH, c.STATEMENT, NULLIF(c.ERROR_MESSAGE, '')
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hive_statement s
                  WHERE s.source_server_id = ${sourceServerId} AND s.source_cluster_id = '${clusterName}'
                    AND s.path = c.PATH AND s.statement = c.STATEMENT);

INSERT INTO hive_sql_file_table (source_server_id, source_cluster_id, path, database_name, table_name)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.PATH, c.DATABASE_NAME, c.TABLE_NAME
FROM CSVREAD('${path_to_db_table_file}') c
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file_table t
                  WHERE t.source_server_id = ${sourceServerId} AND t.source_cluster_id = '${clusterName}'
                    AND t.path = c.PATH AND t.database_name = c.DATABASE_NAME AND t.table_name = c.TABLE_NAME);

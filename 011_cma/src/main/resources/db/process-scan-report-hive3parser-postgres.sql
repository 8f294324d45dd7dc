-- Postgres form of process-scan-report-hive3parser-h2.sql: each CSV is read by COPY into a temporary
-- table, the working copies by pg_read_file.
CREATE TEMPORARY TABLE hive_map_csv_${uuid} (path TEXT, working_file_path TEXT);
COPY hive_map_csv_${uuid} FROM '${path_to_mapping_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE hive_stmt_csv_${uuid} (path TEXT, statement TEXT, error_message TEXT);
COPY hive_stmt_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE hive_tbl_csv_${uuid} (path TEXT, database_name TEXT, table_name TEXT);
COPY hive_tbl_csv_${uuid} FROM '${path_to_db_table_file}' WITH (FORMAT csv, HEADER true);
INSERT INTO hive_sql_file (source_server_id, source_cluster_id, path, working_file_path, content, changed)
SELECT ${sourceServerId}, '${clusterName}', c.path, c.working_file_path,
       pg_read_file(c.working_file_path), FALSE
FROM hive_map_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file f
                  WHERE f.source_server_id = ${sourceServerId} AND f.source_cluster_id = '${clusterName}' AND f.path = c.path);

INSERT INTO hive_statement (source_server_id, source_cluster_id, path, statement, error_message)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.path, c.statement, NULLIF(c.error_message, '')
FROM hive_stmt_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hive_statement s
                  WHERE s.source_server_id = ${sourceServerId} AND s.source_cluster_id = '${clusterName}'
                    AND s.path = c.path AND s.statement = c.statement);

INSERT INTO hive_sql_file_table (source_server_id, source_cluster_id, path, database_name, table_name)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.path, c.database_name, c.table_name
FROM hive_tbl_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file_table t
                  WHERE t.source_server_id = ${sourceServerId} AND t.source_cluster_id = '${clusterName}'
                    AND t.path = c.path AND t.database_name = c.database_name AND t.table_name = c.table_name);

DROP TABLE hive_map_csv_${uuid};
DROP TABLE hive_stmt_csv_${uuid};
DROP TABLE hive_tbl_csv_${uuid};

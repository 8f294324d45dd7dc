-- Imports the report of the Hive SQL parser of a cluster scan (hive3parser folder) of one cluster.
-- mapping.csv (path,working_file_path: each SQL file found, with its copy under the scan's data folder) goes to
-- hive_sql_file (the importer then reads the copies' content from disk); results.csv (path,statement,error_message:
-- the statements the parser flags) to hive_statement; hive_db_table_resource.csv (path,database_name,table_name: the
-- tables a file uses) to hive_sql_file_table. A file seen again is updated in place (its labels stay); the statements
-- and tables of the files in the report are replaced. The location type comes from the path's protocol
-- (hdfs://, ofs://..., else the node). Values come from the importer (HiveParserResultImporter): ${serverId},
-- ${clusterName}, ${path_to_csv_file} (results.csv), ${path_to_mapping_csv_file}, ${path_to_db_table_file}.
CREATE TEMPORARY TABLE hive_sql_csv_${uuid} (path TEXT, working_file_path TEXT);

COPY hive_sql_csv_${uuid} FROM '${path_to_mapping_csv_file}' WITH (FORMAT csv, HEADER true);

CREATE TEMPORARY TABLE hive_sql_import_${uuid} AS
SELECT path, encode(sha256(convert_to(path, 'UTF8')), 'hex') AS hashed_path, NULLIF(working_file_path, '') AS working_file_path,
       CASE WHEN path LIKE 'hdfs://%' THEN 'HDFS' WHEN path LIKE 'ofs://%' OR path LIKE 'o3fs://%' OR path LIKE 'o3://%' THEN 'OZONE'
            ELSE 'NODE' END AS location_type
FROM hive_sql_csv_${uuid};

UPDATE hive_sql_file f SET path = i.path, working_file_path = i.working_file_path, location_type = i.location_type, content = NULL
FROM hive_sql_import_${uuid} i
WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.hashed_path = i.hashed_path;

INSERT INTO hive_sql_file (server_id, cluster_id, hashed_path, path, working_file_path, location_type, changed)
SELECT ${serverId}, '${clusterName}', i.hashed_path, i.path, i.working_file_path, i.location_type, FALSE
FROM hive_sql_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file f
                  WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.hashed_path = i.hashed_path);

DELETE FROM hive_statement s USING hive_sql_import_${uuid} i
WHERE s.server_id = ${serverId} AND s.cluster_id = '${clusterName}' AND s.hashed_path = i.hashed_path;

CREATE TEMPORARY TABLE hive_stmt_csv_${uuid} (path TEXT, statement TEXT, error_message TEXT);

COPY hive_stmt_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO hive_statement (server_id, cluster_id, hashed_path, path, statement, error_message)
SELECT ${serverId}, '${clusterName}', encode(sha256(convert_to(c.path, 'UTF8')), 'hex'), c.path, c.statement, MAX(c.error_message)
FROM hive_stmt_csv_${uuid} c
GROUP BY c.path, c.statement;

DELETE FROM hive_sql_file_table t USING hive_sql_import_${uuid} i
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}' AND t.hashed_path = i.hashed_path;

CREATE TEMPORARY TABLE hive_table_csv_${uuid} (path TEXT, database_name TEXT, table_name TEXT);

COPY hive_table_csv_${uuid} FROM '${path_to_db_table_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO hive_sql_file_table (server_id, cluster_id, hashed_path, path, database_name, table_name)
SELECT DISTINCT ${serverId}, '${clusterName}', encode(sha256(convert_to(c.path, 'UTF8')), 'hex'), c.path, c.database_name, c.table_name
FROM hive_table_csv_${uuid} c;

DROP TABLE hive_sql_import_${uuid};
DROP TABLE hive_sql_csv_${uuid};
DROP TABLE hive_stmt_csv_${uuid};
DROP TABLE hive_table_csv_${uuid};

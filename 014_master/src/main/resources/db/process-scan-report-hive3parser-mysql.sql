-- Imports the report of the Hive SQL parser of a cluster scan (hive3parser folder) of one cluster.
-- mapping.csv (path,working_file_path: each SQL file found, with its copy under the scan's data folder) goes to
-- hive_sql_file (the importer then reads the copies' content from disk); results.csv (path,statement,error_message:
-- the statements the parser flags) to hive_statement; hive_db_table_resource.csv (path,database_name,table_name: the
-- tables a file uses) to hive_sql_file_table. A file seen again is updated in place (its labels stay); the statements
-- and tables of the files in the report are replaced. The location type comes from the path's protocol
-- (hdfs://, ofs://..., else the node). Values come from the importer (HiveParserResultImporter): ${serverId},
-- ${clusterName}, ${path_to_csv_file} (results.csv), ${path_to_mapping_csv_file}, ${path_to_db_table_file}.
CREATE TEMPORARY TABLE hive_sql_csv_${uuid} (path VARCHAR(4096), working_file_path VARCHAR(4096));

LOAD DATA LOCAL INFILE '${path_to_mapping_csv_file}' INTO TABLE hive_sql_csv_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (path, working_file_path);

CREATE TEMPORARY TABLE hive_sql_import_${uuid} AS
SELECT path, SHA2(path, 256) AS hashed_path, NULLIF(working_file_path, '') AS working_file_path,
       CASE WHEN path LIKE 'hdfs://%' THEN 'HDFS' WHEN path LIKE 'ofs://%' OR path LIKE 'o3fs://%' OR path LIKE 'o3://%' THEN 'OZONE'
            ELSE 'NODE' END AS location_type
FROM hive_sql_csv_${uuid};

UPDATE hive_sql_file f JOIN hive_sql_import_${uuid} i ON f.hashed_path = i.hashed_path
SET f.path = i.path, f.working_file_path = i.working_file_path, f.location_type = i.location_type, f.content = NULL
WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}';

INSERT INTO hive_sql_file (server_id, cluster_id, hashed_path, path, working_file_path, location_type, changed)
SELECT ${serverId}, '${clusterName}', i.hashed_path, i.path, i.working_file_path, i.location_type, FALSE
FROM hive_sql_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM hive_sql_file f
                  WHERE f.server_id = ${serverId} AND f.cluster_id = '${clusterName}' AND f.hashed_path = i.hashed_path);

DELETE s FROM hive_statement s JOIN hive_sql_import_${uuid} i ON s.hashed_path = i.hashed_path
WHERE s.server_id = ${serverId} AND s.cluster_id = '${clusterName}';

CREATE TEMPORARY TABLE hive_stmt_csv_${uuid} (path VARCHAR(4096), statement VARCHAR(255), error_message TEXT);

LOAD DATA LOCAL INFILE '${path_to_csv_file}' INTO TABLE hive_stmt_csv_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (path, statement, error_message);

INSERT INTO hive_statement (server_id, cluster_id, hashed_path, path, statement, error_message)
SELECT ${serverId}, '${clusterName}', SHA2(c.path, 256), c.path, c.statement, MAX(c.error_message)
FROM hive_stmt_csv_${uuid} c
GROUP BY c.path, c.statement;

DELETE t FROM hive_sql_file_table t JOIN hive_sql_import_${uuid} i ON t.hashed_path = i.hashed_path
WHERE t.server_id = ${serverId} AND t.cluster_id = '${clusterName}';

CREATE TEMPORARY TABLE hive_table_csv_${uuid} (path VARCHAR(4096), database_name VARCHAR(255), table_name VARCHAR(255));

LOAD DATA LOCAL INFILE '${path_to_db_table_file}' INTO TABLE hive_table_csv_${uuid}
    FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' LINES TERMINATED BY '\n' IGNORE 1 LINES
    (path, database_name, table_name);

INSERT INTO hive_sql_file_table (server_id, cluster_id, hashed_path, path, database_name, table_name)
SELECT DISTINCT ${serverId}, '${clusterName}', SHA2(c.path, 256), c.path, c.database_name, c.table_name
FROM hive_table_csv_${uuid} c;

DROP TEMPORARY TABLE hive_sql_import_${uuid};
DROP TEMPORARY TABLE hive_sql_csv_${uuid};
DROP TEMPORARY TABLE hive_stmt_csv_${uuid};
DROP TEMPORARY TABLE hive_table_csv_${uuid};

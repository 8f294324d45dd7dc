-- Imports the Oozie report of a cluster scan (the oozie exporter's CSVs) of one cluster.
-- oozie_job_definitions.csv (path,type,name,users,runs,definition,config) goes to oozie_job_definition: a job seen
-- again is updated in place (its labels stay), a new one is added. The links between jobs and the files they use go
-- to their own tables, a link seen again is kept: hive_scripts.csv (workflow_path,hive_sql_path),
-- dependent_paths.csv (workflow_path,dependent_path), workflow_in_coordinator.csv (coordinator_path,workflow_path),
-- coordinator_in_bundle.csv (bundle_path,coordinator_path). Values come from the importer (OozieScanResultImporter):
-- ${serverId}, ${clusterName}, ${path_to_csv_file}, ${hive_scripts_csv_file}, ${dependent_paths_csv_file},
-- ${workflow_csv_file}, ${coordinator_csv_file}.
CREATE LOCAL TEMPORARY TABLE oozie_import_${uuid} AS
SELECT path, LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(path)))) AS hashed_path, type, name, users,
       CAST(NULLIF(runs, '') AS INTEGER) AS runs, definition, config
FROM CSVREAD('${path_to_csv_file}', NULL, 'charset=UTF-8');

UPDATE oozie_job_definition j SET
    (path, type, name, users, runs, definition, config) =
    (SELECT i.path, i.type, i.name, i.users, i.runs, i.definition, i.config FROM oozie_import_${uuid} i WHERE i.hashed_path = j.hashed_path)
WHERE j.server_id = ${serverId} AND j.cluster_id = '${clusterName}'
  AND EXISTS (SELECT 1 FROM oozie_import_${uuid} i WHERE i.hashed_path = j.hashed_path);

INSERT INTO oozie_job_definition (server_id, cluster_id, hashed_path, path, type, name, users, runs, definition, config)
SELECT ${serverId}, '${clusterName}', i.hashed_path, i.path, i.type, i.name, i.users, i.runs, i.definition, i.config
FROM oozie_import_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM oozie_job_definition j
                  WHERE j.server_id = ${serverId} AND j.cluster_id = '${clusterName}' AND j.hashed_path = i.hashed_path);

INSERT INTO oozie_hive_sql_path (server_id, cluster_id, workflow_path, hive_sql_path, workflow_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.workflow_path, c.hive_sql_path, LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(c.workflow_path))))
FROM CSVREAD('${hive_scripts_csv_file}', NULL, 'charset=UTF-8') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_hive_sql_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.workflow_path = c.workflow_path AND p.hive_sql_path = c.hive_sql_path);

INSERT INTO oozie_dependent_path (server_id, cluster_id, workflow_path, dependent_path, workflow_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.workflow_path, c.dependent_path, LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(c.workflow_path))))
FROM CSVREAD('${dependent_paths_csv_file}', NULL, 'charset=UTF-8') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_dependent_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.workflow_path = c.workflow_path AND p.dependent_path = c.dependent_path);

INSERT INTO oozie_workflow_path (server_id, cluster_id, coordinator_path, workflow_path, coordinator_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.coordinator_path, c.workflow_path, LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(c.coordinator_path))))
FROM CSVREAD('${workflow_csv_file}', NULL, 'charset=UTF-8') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_workflow_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.coordinator_path = c.coordinator_path AND p.workflow_path = c.workflow_path);

INSERT INTO oozie_coordinator_path (server_id, cluster_id, bundle_path, coordinator_path, bundle_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.bundle_path, c.coordinator_path, LOWER(RAWTOHEX(HASH('SHA-256', STRINGTOUTF8(c.bundle_path))))
FROM CSVREAD('${coordinator_csv_file}', NULL, 'charset=UTF-8') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_coordinator_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.bundle_path = c.bundle_path AND p.coordinator_path = c.coordinator_path);

DROP TABLE oozie_import_${uuid};

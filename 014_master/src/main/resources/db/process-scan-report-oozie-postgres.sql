-- Imports the Oozie report of a cluster scan (the oozie exporter's CSVs) of one cluster.
-- oozie_job_definitions.csv (path,type,name,users,runs,definition,config) goes to oozie_job_definition: a job seen
-- again is updated in place (its labels stay), a new one is added. The links between jobs and the files they use go
-- to their own tables, a link seen again is kept: hive_scripts.csv (workflow_path,hive_sql_path),
-- dependent_paths.csv (workflow_path,dependent_path), workflow_in_coordinator.csv (coordinator_path,workflow_path),
-- coordinator_in_bundle.csv (bundle_path,coordinator_path). Values come from the importer (OozieScanResultImporter):
-- ${serverId}, ${clusterName}, ${path_to_csv_file}, ${hive_scripts_csv_file}, ${dependent_paths_csv_file},
-- ${workflow_csv_file}, ${coordinator_csv_file}.
CREATE TEMPORARY TABLE oozie_csv_${uuid} (path TEXT, type TEXT, name TEXT, users TEXT, runs TEXT, definition TEXT, config TEXT);

COPY oozie_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

UPDATE oozie_job_definition j SET path = i.path, type = i.type, name = i.name, users = i.users,
    runs = CAST(NULLIF(i.runs, '') AS INTEGER), definition = i.definition, config = i.config
FROM oozie_csv_${uuid} i
WHERE j.server_id = ${serverId} AND j.cluster_id = '${clusterName}' AND j.hashed_path = encode(sha256(convert_to(i.path, 'UTF8')), 'hex');

INSERT INTO oozie_job_definition (server_id, cluster_id, hashed_path, path, type, name, users, runs, definition, config)
SELECT ${serverId}, '${clusterName}', encode(sha256(convert_to(i.path, 'UTF8')), 'hex'), i.path, i.type, i.name, i.users,
       CAST(NULLIF(i.runs, '') AS INTEGER), i.definition, i.config
FROM oozie_csv_${uuid} i
WHERE NOT EXISTS (SELECT 1 FROM oozie_job_definition j
                  WHERE j.server_id = ${serverId} AND j.cluster_id = '${clusterName}'
                    AND j.hashed_path = encode(sha256(convert_to(i.path, 'UTF8')), 'hex'));

CREATE TEMPORARY TABLE oozie_hive_sql_path_${uuid} (workflow_path TEXT, hive_sql_path TEXT);

COPY oozie_hive_sql_path_${uuid} FROM '${hive_scripts_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO oozie_hive_sql_path (server_id, cluster_id, workflow_path, hive_sql_path, workflow_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.workflow_path, c.hive_sql_path, encode(sha256(convert_to(c.workflow_path, 'UTF8')), 'hex')
FROM oozie_hive_sql_path_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_hive_sql_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.workflow_path = c.workflow_path AND p.hive_sql_path = c.hive_sql_path);

DROP TABLE oozie_hive_sql_path_${uuid};

CREATE TEMPORARY TABLE oozie_dependent_path_${uuid} (workflow_path TEXT, dependent_path TEXT);

COPY oozie_dependent_path_${uuid} FROM '${dependent_paths_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO oozie_dependent_path (server_id, cluster_id, workflow_path, dependent_path, workflow_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.workflow_path, c.dependent_path, encode(sha256(convert_to(c.workflow_path, 'UTF8')), 'hex')
FROM oozie_dependent_path_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_dependent_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.workflow_path = c.workflow_path AND p.dependent_path = c.dependent_path);

DROP TABLE oozie_dependent_path_${uuid};

CREATE TEMPORARY TABLE oozie_workflow_path_${uuid} (coordinator_path TEXT, workflow_path TEXT);

COPY oozie_workflow_path_${uuid} FROM '${workflow_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO oozie_workflow_path (server_id, cluster_id, coordinator_path, workflow_path, coordinator_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.coordinator_path, c.workflow_path, encode(sha256(convert_to(c.coordinator_path, 'UTF8')), 'hex')
FROM oozie_workflow_path_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_workflow_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.coordinator_path = c.coordinator_path AND p.workflow_path = c.workflow_path);

DROP TABLE oozie_workflow_path_${uuid};

CREATE TEMPORARY TABLE oozie_coordinator_path_${uuid} (bundle_path TEXT, coordinator_path TEXT);

COPY oozie_coordinator_path_${uuid} FROM '${coordinator_csv_file}' WITH (FORMAT csv, HEADER true);

INSERT INTO oozie_coordinator_path (server_id, cluster_id, bundle_path, coordinator_path, bundle_hashed_path)
SELECT DISTINCT ${serverId}, '${clusterName}', c.bundle_path, c.coordinator_path, encode(sha256(convert_to(c.bundle_path, 'UTF8')), 'hex')
FROM oozie_coordinator_path_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_coordinator_path p WHERE p.server_id = ${serverId} AND p.cluster_id = '${clusterName}'
                    AND p.bundle_path = c.bundle_path AND p.coordinator_path = c.coordinator_path);

DROP TABLE oozie_coordinator_path_${uuid};

DROP TABLE oozie_csv_${uuid};

-- Postgres form of process-scan-report-oozie-h2.sql: each CSV is read by COPY into a temporary table.
CREATE TEMPORARY TABLE oozie_def_csv_${uuid} (path TEXT, name TEXT, type TEXT, runs TEXT, users TEXT, definition TEXT, config TEXT);
COPY oozie_def_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE oozie_hive_csv_${uuid} (workflow_path TEXT, hive_sql_path TEXT);
COPY oozie_hive_csv_${uuid} FROM '${hive_scripts_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE oozie_dep_csv_${uuid} (workflow_path TEXT, dependent_path TEXT);
COPY oozie_dep_csv_${uuid} FROM '${dependent_paths_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE oozie_wf_csv_${uuid} (coordinator_path TEXT, workflow_path TEXT);
COPY oozie_wf_csv_${uuid} FROM '${workflow_csv_file}' WITH (FORMAT csv, HEADER true);
CREATE TEMPORARY TABLE oozie_coord_csv_${uuid} (bundle_path TEXT, coordinator_path TEXT);
COPY oozie_coord_csv_${uuid} FROM '${coordinator_csv_file}' WITH (FORMAT csv, HEADER true);
INSERT INTO oozie_job_definition (source_server_id, source_cluster_id, path, name, type, runs, users, definition, config)
SELECT ${sourceServerId}, '${clusterName}', c.path, c.name, c.type, CAST(NULLIF(c.runs, '') AS INTEGER),
       NULLIF(c.users, ''), c.definition, NULLIF(c.config, '')
FROM oozie_def_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_job_definition d
                  WHERE d.source_server_id = ${sourceServerId} AND d.source_cluster_id = '${clusterName}' AND d.path = c.path);

INSERT INTO oozie_hive_sql_path (source_server_id, source_cluster_id, workflow_path, hive_sql_path)
SELECT ${sourceServerId}, '${clusterName}', c.workflow_path, c.hive_sql_path
FROM oozie_hive_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_hive_sql_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.workflow_path = c.workflow_path AND p.hive_sql_path = c.hive_sql_path);

INSERT INTO oozie_dependent_path (source_server_id, source_cluster_id, workflow_path, dependent_path)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.workflow_path, c.dependent_path
FROM oozie_dep_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_dependent_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.workflow_path = c.workflow_path AND p.dependent_path = c.dependent_path);

INSERT INTO oozie_workflow_path (source_server_id, source_cluster_id, coordinator_path, workflow_path)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.coordinator_path, c.workflow_path
FROM oozie_wf_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_workflow_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.coordinator_path = c.coordinator_path AND p.workflow_path = c.workflow_path);

INSERT INTO oozie_coordinator_path (source_server_id, source_cluster_id, bundle_path, coordinator_path)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.bundle_path, c.coordinator_path
FROM oozie_coord_csv_${uuid} c
WHERE NOT EXISTS (SELECT 1 FROM oozie_coordinator_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.bundle_path = c.bundle_path AND p.coordinator_path = c.coordinator_path);

DROP TABLE oozie_def_csv_${uuid};
DROP TABLE oozie_hive_csv_${uuid};
DROP TABLE oozie_dep_csv_${uuid};
DROP TABLE oozie_wf_csv_${uuid};
DROP TABLE oozie_coord_csv_${uuid};

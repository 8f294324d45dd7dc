-- Loads the Oozie export of a cluster scan: oozie_job_definitions.csv (PATH,NAME,TYPE,RUNS,USERS,
-- DEFINITION,CONFIG) into oozie_job_definition, and the files next to it into the links between
-- them: hive_scripts.csv (WORKFLOW_PATH,HIVE_SQL_PATH), dependent_paths.csv (WORKFLOW_PATH,
-- DEPENDENT_PATH), workflow_in_coordinator.csv (COORDINATOR_PATH,WORKFLOW_PATH) and
-- coordinator_in_bundle.csv (BUNDLE_PATH,COORDINATOR_PATH). Rows already known are kept.
INSERT INTO oozie_job_definition (source_server_id, source_cluster_id, path, name, type, runs, users, definition, config)
SELECT ${sourceServerId}, '${clusterName}', c.PATH, c.NAME, c.TYPE, CAST(NULLIF(c.RUNS, '') AS INT),
       NULLIF(c.USERS, ''), c.DEFINITION, NULLIF(c.CONFIG, '')
FROM CSVREAD('${path_to_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_job_definition d
                  WHERE d.source_server_id = ${sourceServerId} AND d.source_cluster_id = '${clusterName}' AND d.path = c.PATH);

INSERT INTO oozie_hive_sql_path (source_server_id, source_cluster_id, workflow_path, hive_sql_path)
SELECT ${sourceServerId}, '${clusterName}', c.WORKFLOW_PATH, c.HIVE_SQL_PATH
FROM CSVREAD('${hive_scripts_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_hive_sql_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.workflow_path = c.WORKFLOW_PATH AND p.hive_sql_path = c.HIVE_SQL_PATH);

INSERT INTO oozie_dependent_path (source_server_id, source_cluster_id, workflow_path, dependent_path)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.WORKFLOW_PATH, c.DEPENDENT_PATH
FROM CSVREAD('${dependent_paths_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_dependent_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.workflow_path = c.WORKFLOW_PATH AND p.dependent_path = c.DEPENDENT_PATH);

INSERT INTO oozie_workflow_path (source_server_id, source_cluster_id, coordinator_path, workflow_path)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.COORDINATOR_PATH, c.WORKFLOW_PATH
FROM CSVREAD('${workflow_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_workflow_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.coordinator_path = c.COORDINATOR_PATH AND p.workflow_path = c.WORKFLOW_PATH);

INSERT INTO oozie_coordinator_path (source_server_id, source_cluster_id, bundle_path, coordinator_path)
SELECT DISTINCT ${sourceServerId}, '${clusterName}', c.BUNDLE_PATH, c.COORDINATOR_PATH
FROM CSVREAD('${coordinator_csv_file}') c
WHERE NOT EXISTS (SELECT 1 FROM oozie_coordinator_path p
                  WHERE p.source_server_id = ${sourceServerId} AND p.source_cluster_id = '${clusterName}'
                    AND p.bundle_path = c.BUNDLE_PATH AND p.coordinator_path = c.COORDINATOR_PATH);

-- Seed users of the built-in (basic auth) login; each statement adds only what is missing, so
-- the script runs at every start. Passwords are bcrypt hashes of admin/admin, operator/operator
-- and migrator/migrator; change them through the "change password" call after the first login.
INSERT INTO cma_user (user_name, password, is_active)
SELECT 'admin', '{bcrypt}$2a$10$jaWDMgwe1N4qMnUstmCtq.BrwGqlGmRq81uwH7s6mF1aiLfLIz/0q', TRUE
WHERE NOT EXISTS (SELECT 1 FROM cma_user WHERE user_name = 'admin');

INSERT INTO cma_user (user_name, password, is_active)
SELECT 'operator', '{bcrypt}$2a$10$rbOtvUfRncTShw2w86/k9e77Esc58kuZR/i/9eFaiEtkSV6pfHw0O', TRUE
WHERE NOT EXISTS (SELECT 1 FROM cma_user WHERE user_name = 'operator');

INSERT INTO cma_user (user_name, password, is_active)
SELECT 'migrator', '{bcrypt}$2a$10$kQaqHAebBWLHmdKgkWyapuQeK7Q/bNCwhSdpVKvB9kGC11bxsmxCi', TRUE
WHERE NOT EXISTS (SELECT 1 FROM cma_user WHERE user_name = 'migrator');

INSERT INTO cma_user_role (user_id, role_name)
SELECT u.id, 'ROLE_CMA_ADMIN' FROM cma_user u
WHERE u.user_name = 'admin'
  AND NOT EXISTS (SELECT 1 FROM cma_user_role r WHERE r.user_id = u.id AND r.role_name = 'ROLE_CMA_ADMIN');

INSERT INTO cma_user_role (user_id, role_name)
SELECT u.id, 'ROLE_CMA_OPERATOR' FROM cma_user u
WHERE u.user_name = 'operator'
  AND NOT EXISTS (SELECT 1 FROM cma_user_role r WHERE r.user_id = u.id AND r.role_name = 'ROLE_CMA_OPERATOR');

INSERT INTO cma_user_role (user_id, role_name)
SELECT u.id, 'ROLE_CMA_MIGRATOR' FROM cma_user u
WHERE u.user_name = 'migrator'
  AND NOT EXISTS (SELECT 1 FROM cma_user_role r WHERE r.user_id = u.id AND r.role_name = 'ROLE_CMA_MIGRATOR');

-- Hive SRE reports the cluster scan imports (HiveSreScanResultImporter): report name = the scan
-- template process-scan-report-<report name>-<db>.sql, report file name = the CSV (and .md
-- description) of the hive-sre tool's output; the labels name the columns the UI shows.
INSERT INTO hive_sre_def (sre_code, name, report_name, report_file_name)
SELECT 1, 'Small files', 'hive_sre_small_file', 'hive_sre_small_files'
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_def WHERE sre_code = 1);

INSERT INTO hive_sre_def (sre_code, name, report_name, report_file_name)
SELECT 2, 'Table volumes', 'hive_sre_volume', 'hive_sre_volumes'
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_def WHERE sre_code = 2);

INSERT INTO hive_sre_def (sre_code, name, report_name, report_file_name)
SELECT 3, 'Empty datasets', 'hive_sre_empty_datasets', 'hive_sre_empty_datasets'
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_def WHERE sre_code = 3);

INSERT INTO hive_sre_def_columns_with_label (sre_code, field_name, label)
SELECT d.sre_code, c.field_name, c.label
FROM hive_sre_def d
JOIN (SELECT 1 AS sre_code, 'partition' AS field_name, 'Partition' AS label
      UNION ALL SELECT 1, 'path', 'Path' UNION ALL SELECT 1, 'fileCount', 'Files'
      UNION ALL SELECT 1, 'avgSize', 'Average size'
      UNION ALL SELECT 2, 'partition', 'Partition' UNION ALL SELECT 2, 'path', 'Path'
      UNION ALL SELECT 2, 'type', 'Type' UNION ALL SELECT 2, 'totalSize', 'Total size'
      UNION ALL SELECT 3, 'partition', 'Partition' UNION ALL SELECT 3, 'path', 'Path'
      UNION ALL SELECT 3, 'type', 'Type') c ON c.sre_code = d.sre_code
WHERE NOT EXISTS (SELECT 1 FROM hive_sre_def_columns_with_label l
                  WHERE l.sre_code = c.sre_code AND l.field_name = c.field_name);

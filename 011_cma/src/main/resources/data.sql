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

-- Imports the result of a plan's Hive SQL recheck (results.csv of the Hive SQL parser run on one file of the plan:
-- path,statement,error_message) into plan_hive_statement: the statements stored for that file in the plan version are
-- replaced by the ones the parser flags now. Values come from the importer (PlanHiveParserResultImporter): ${planId},
-- ${planVersionNo}, ${serverId}, ${clusterName}, ${filePath} (the file's path in the plan), ${path_to_csv_file}.
CREATE TEMPORARY TABLE recheck_csv_${uuid} (path TEXT, statement TEXT, error_message TEXT);

COPY recheck_csv_${uuid} FROM '${path_to_csv_file}' WITH (FORMAT csv, HEADER true);

DELETE FROM plan_hive_statement
WHERE plan_id = ${planId} AND plan_version_no = ${planVersionNo} AND server_id = ${serverId} AND cluster_id = '${clusterName}'
  AND hashed_path = encode(sha256(convert_to('${filePath}', 'UTF8')), 'hex');

INSERT INTO plan_hive_statement (plan_id, plan_version_no, server_id, cluster_id, hashed_path, path, statement, error_message)
SELECT ${planId}, ${planVersionNo}, ${serverId}, '${clusterName}', encode(sha256(convert_to('${filePath}', 'UTF8')), 'hex'),
       '${filePath}', c.statement, MAX(c.error_message)
FROM recheck_csv_${uuid} c
GROUP BY c.statement;

DROP TABLE recheck_csv_${uuid};

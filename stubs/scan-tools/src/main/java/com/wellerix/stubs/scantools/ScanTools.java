// Stand-in for the outside scan tools that the cluster scans run and no module builds (stubs/scan-tools): the discovery
// tool (HDFS listing and Hive metastore listing), the HBase scanner, the Oozie and Spark exporters, Hive SRE and the Hive
// SQL parser. Each writes the report files the importers and their SQL templates read, computed from the cluster named
// by --cluster in the model file scan-model.json of the tools folder (example-model.json shows its form); the cluster
// manager (--cm-url) is not asked. Without --format master the reports have the layout of the earlier-generation
// server (011_cma), with it the layout of the master.
package com.wellerix.stubs.scantools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ScanTools {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final long BLOCK_SIZE = 134_217_728L;
    /** A table or partition whose files average less than this holds small files (Hive SRE). */
    private static final long SMALL_FILE_SIZE = 64L * 1024 * 1024;
    /** A table a Hive statement names with its database. */
    private static final String TABLE = "(?i)\\b(?:from|join|into|table|exists)\\s+(\\w+\\.\\w+)";

    private final Map<String, String> options;
    private final Path out;
    private final boolean master;
    private final JsonNode cluster;
    /** The HDFS paths of the cluster with the size of each file; a folder has -1. */
    private final TreeMap<String, Long> hdfs = new TreeMap<>(Map.of("/", -1L));

    public static void main(String[] args) {
        // The master's Hive SQL recheck runs the jar itself (java -jar hive3-parser-tool-*.jar -t HIVE -c <results.csv>
        // -p -r <dir> -f <file>); a tool's script names its tool first (<tool> --output-dir <dir> --cm-url <url>
        // --cluster <name> [--format master] [--data-dir <sandbox>]).
        boolean recheck = args.length == 0 || args[0].startsWith("-");
        Map<String, String> options = options(Arrays.copyOfRange(args, recheck ? 0 : 1, args.length));
        try {
            if (recheck) {
                // the tables of every cluster of the model, when there is one, are the known ones
                Path file = Path.of(required(options, "f"));
                Set<String> known = Files.exists(model()) ? knownTables(MAPPER.readTree(model().toFile())) : null;
                csv(Path.of(required(options, "c")), "path,statement,error_message", statements(file.toString(), Files.readString(file), known));
            } else {
                new ScanTools(options).run(args[0]);
            }
        } catch (Exception e) {
            System.err.println("The scan failed: " + e);
            System.exit(1);
        }
    }

    private ScanTools(Map<String, String> options) throws Exception {
        this.options = options;
        this.out = Path.of(required(options, "output-dir")).toAbsolutePath();
        this.master = "master".equals(options.get("format"));
        String name = required(options, "cluster");
        this.cluster = MAPPER.readTree(model().toFile()).get(name);
        if (cluster == null) {
            throw new IllegalArgumentException("The cluster %s is not in the model %s".formatted(name, model()));
        }
        cluster.path("hdfs").fields().forEachRemaining(entry -> {
            boolean folder = entry.getKey().endsWith("/");
            String path = folder ? entry.getKey().substring(0, entry.getKey().length() - 1) : entry.getKey();
            hdfs.put(path, folder ? -1 : entry.getValue().asLong());
            for (String parent = parent(path); !hdfs.containsKey(parent); parent = parent(parent)) {
                hdfs.put(parent, -1L);
            }
        });
    }

    /** scan-model.json of the tools folder, the parent of this jar's folder. */
    private static Path model() throws URISyntaxException {
        return Path.of(ScanTools.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent()
                .resolveSibling("scan-model.json");
    }

    private void run(String tool) throws IOException {
        switch (tool) {
            case "cdh_discovery_bundle_builder" -> discover();
            case "hbase-scanner.py" -> hbase();
            case "oozie_exporter" -> oozie();
            case "spark_exporter" -> spark();
            case "hive-sre" -> sre();
            case "hive3-parser.sh" -> hiveSql();
            default -> throw new IllegalArgumentException("Unknown scan tool " + tool);
        }
    }

    /** hdfs/fsimage.csv (as `hdfs oiv -p Delimited` writes it) and hive/hive_ms.csv. */
    private void discover() throws IOException {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        List<Map<String, Object>> paths = new ArrayList<>();
        hdfs.forEach((path, size) -> {
            boolean folder = size < 0;
            // Every file gets replication 3, the current minute as its modification and access
            // time, owner hdfs, group supergroup and mode rw-r--r--, and every folder gets mode
            // rwxr-xr-x. `hdfs oiv -p Delimited` reports each inode's own replication, times,
            // owner, group and permission instead.
            paths.add(row("path", path, "replication", folder ? 0 : 3, "modificationtime", now,
                    "accesstime", folder ? "1970-01-01 00:00" : now, "preferredblocksize", folder ? 0 : BLOCK_SIZE,
                    "blockscount", folder ? 0 : (size + BLOCK_SIZE - 1) / BLOCK_SIZE, "filesize", Math.max(size, 0),
                    "nsquota", folder ? -1 : 0, "dsquota", folder ? -1 : 0, "permission", folder ? "drwxr-xr-x" : "-rw-r--r--",
                    "username", "hdfs", "groupname", "supergroup"));
        });
        csv(out.resolve("hdfs/fsimage.csv"), "Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,"
                + "FileSize,NSQUOTA,DSQUOTA,Permission,UserName,GroupName", paths);
        List<Map<String, Object>> tables = new ArrayList<>();
        for (JsonNode table : cluster.path("hive")) {
            String location = table.path("location").asText();
            boolean partitioned = table.has("partitionKey");
            tables.add(row("db_name", table.path("db").asText(), "tbl_name", table.path("table").asText(),
                    "tbl_type", table.path("type").asText("MANAGED_TABLE"), "is_partitioned", partitioned,
                    "pkey_name", table.path("partitionKey").asText(""), "partition_count", partitioned ? partitions(table).size() : "",
                    "db_location_uri", "hdfs://" + parent(location), "location", "hdfs://" + location));
        }
        csv(out.resolve("hive/hive_ms.csv"), "DB_NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION", tables);
    }

    /** The Hive SRE findings of each table, or of each partition of a partitioned table, with their descriptions. */
    private void sre() throws IOException {
        List<Map<String, Object>> small = new ArrayList<>();
        List<Map<String, Object>> volumes = new ArrayList<>();
        List<Map<String, Object>> empty = new ArrayList<>();
        for (JsonNode table : cluster.path("hive")) {
            boolean partitioned = table.has("partitionKey");
            for (String path : partitioned ? partitions(table) : List.of(table.path("location").asText())) {
                Collection<Long> below = below(path);
                long files = below.stream().filter(size -> size >= 0).count();
                long size = below.stream().mapToLong(s -> Math.max(s, 0)).sum();
                Map<String, Object> finding = row("db_name", table.path("db").asText(), "tbl_name", table.path("table").asText(),
                        "partition", partitioned ? path.substring(path.lastIndexOf('/') + 1) : "", "path", path,
                        "dir_count", 1 + below.size() - files, "file_count", files, "total_size", size,
                        "type", partitioned ? "partition" : "table");
                volumes.add(finding);
                if (files == 0) {
                    empty.add(finding);
                } else if (size / files < SMALL_FILE_SIZE) {
                    finding.put("avg_size", (double) size / files);
                    small.add(finding);
                }
            }
        }
        sreReport(master ? "small_files" : "hive_sre_small_files", "db_name,tbl_name,partition,path,dir_count,file_count,total_size,avg_size",
                small, "Small files", "Tables and partitions whose files average less than 64 MB.");
        sreReport(master ? "table_volumes" : "hive_sre_volumes", master ? "db_name,tbl_name,partition,path,dir_count,file_count,total_size,type"
                : "db_name,tbl_name,partition,path,type,dir_count,file_count,total_size", volumes, "Table volumes",
                "The folders, files and bytes of each table and partition.");
        sreReport(master ? "empty_datasets" : "hive_sre_empty_datasets", master ? "db_name,tbl_name,partition,path,dir_count,file_count,type"
                : "db_name,tbl_name,partition,path,type,dir_count,file_count", empty, "Empty datasets",
                "Tables and partitions whose folders hold no file.");
    }

    private void sreReport(String name, String header, List<Map<String, Object>> findings, String title, String text) throws IOException {
        csv(out.resolve(name + ".csv"), header, findings);
        Files.writeString(out.resolve(name + ".md"), "# %s%n%n%s Found: %d.%n".formatted(title, text, findings.size()));
    }

    /** result.csv: the HBase tables with the bytes of their folders under /hbase/data. */
    private void hbase() throws IOException {
        List<Map<String, Object>> tables = new ArrayList<>();
        for (JsonNode table : cluster.path("hbase")) {
            String namespace = table.path("namespace").asText("default");
            String name = table.path("table").asText();
            tables.add(row("name", namespace, "namespace", namespace, "table_name", name,
                    "table_type", "hbase".equals(namespace) ? "SYSTEM" : "USER",
                    "table_size", below("/hbase/data/" + namespace + "/" + name).stream().mapToLong(s -> Math.max(s, 0)).sum(),
                    "description", table.path("description").asText("")));
        }
        csv(out.resolve("result.csv"), master ? "namespace,table_name,table_type,table_size,description" : "name,table_name,description", tables);
    }

    /** The Oozie jobs, and the Hive scripts, paths, workflows and coordinators their definitions name. */
    private void oozie() throws IOException {
        List<Map<String, Object>> jobs = new ArrayList<>();
        List<Map<String, Object>> scripts = new ArrayList<>();
        List<Map<String, Object>> dependents = new ArrayList<>();
        List<Map<String, Object>> workflows = new ArrayList<>();
        List<Map<String, Object>> coordinators = new ArrayList<>();
        for (JsonNode job : cluster.path("oozie")) {
            String path = job.path("path").asText();
            String definition = job.path("definition").asText();
            Matcher app = Pattern.compile("<(workflow|coordinator|bundle)-app[^>]*?\\bname=[\"']([^\"']*)").matcher(definition);
            if (!app.find()) {
                throw new IllegalArgumentException("The Oozie job %s has no workflow, coordinator or bundle definition".formatted(path));
            }
            String type = app.group(1).toUpperCase(Locale.ROOT);
            jobs.add(row("path", path, "type", type, "name", app.group(2), "users", job.path("user").asText(),
                    "runs", job.path("runs").asInt(), "definition", definition, "config", job.path("config").asText("")));
            find(definition, "<script>([^<]+)</script>").forEach(s -> scripts.add(row("workflow_path", path, "hive_sql_path", resolve(path, s))));
            find(definition, "\\bpath=[\"']([^\"']+)").forEach(p -> dependents.add(row("workflow_path", path, "dependent_path", resolve(path, p))));
            for (String appPath : find(definition, "<app-path>([^<]+)</app-path>")) {
                String child = resolve(path, appPath);
                if ("COORDINATOR".equals(type)) {
                    workflows.add(row("coordinator_path", path, "workflow_path", child.endsWith(".xml") ? child : child + "/workflow.xml"));
                } else {
                    coordinators.add(row("bundle_path", path, "coordinator_path", child.endsWith(".xml") ? child : child + "/coordinator.xml"));
                }
            }
        }
        csv(out.resolve("oozie_job_definitions.csv"), master ? "path,type,name,users,runs,definition,config"
                : "path,name,type,runs,users,definition,config", jobs);
        csv(out.resolve("hive_scripts.csv"), "workflow_path,hive_sql_path", scripts);
        csv(out.resolve("dependent_paths.csv"), "workflow_path,dependent_path", dependents);
        csv(out.resolve("workflow_in_coordinator.csv"), "coordinator_path,workflow_path", workflows);
        csv(out.resolve("coordinator_in_bundle.csv"), "bundle_path,coordinator_path", coordinators);
    }

    /** The Spark applications by their submit command, in spark2/ or spark3/ after their Spark version. */
    private void spark() throws IOException {
        Map<String, List<List<Map<String, Object>>>> reports = new TreeMap<>();
        for (JsonNode app : cluster.path("spark")) {
            String id = app.path("id").asText();
            String user = app.path("user").asText();
            String command = app.path("command").asText().strip();
            String[] words = command.split("\\s+");
            List<Map<String, Object>> properties = new ArrayList<>();
            Map<String, String> sparkParameters = new TreeMap<>(Map.of("spark.app.name", app.path("name").asText(), "spark.master", "yarn"));
            String file = null;
            String jars = "";
            int parameters = 0;
            for (int i = 1; i < words.length; i++) {
                String name;
                if (file == null && words[i].startsWith("--") && i + 1 < words.length) {
                    name = words[i++].substring(2);
                } else {
                    name = file == null ? "app_file" : "parameter" + ++parameters;
                    file = Objects.requireNonNullElse(file, words[i]);
                }
                String value = words[i];
                properties.add(row("execution_id", id, "sequence_id", properties.size() + 1, "property_name", name, "property_value", value,
                        "location_type", value.startsWith("hdfs://") ? "HDFS" : value.matches("o3fs://.*|ofs://.*") ? "OZONE"
                                : value.matches("file:/.*|/.*") ? "NODE" : "", "spark_user", user));
                switch (name) {
                    case "conf" -> sparkParameters.put(value.substring(0, Math.max(value.indexOf('='), 0)), value.substring(value.indexOf('=') + 1));
                    case "master" -> sparkParameters.put("spark.master", value);
                    case "jars" -> jars = value;
                    default -> { }
                }
            }
            String version = app.path("version").asText();
            List<List<Map<String, Object>>> report = reports.computeIfAbsent("spark" + version.charAt(0),
                    folder -> List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
            String folder = file == null ? "" : parent(file);
            report.get(0).add(row("execution_id", id, "app_names", app.path("name").asText(), "execution_command", command,
                    "formatted_execution_command", command.replaceAll("\\s+--", " \\\\\n--"), "path", folder,
                    "file_name", file == null ? "" : file.substring(folder.length() + 1), "spark_user", user, "spark_version", version,
                    "num_of_execution", app.path("runs").asInt(), "job_url", ""));
            report.get(1).add(row("execution_id", id, "spark_parameters", MAPPER.writeValueAsString(sparkParameters),
                    "system_parameters", MAPPER.writeValueAsString(Map.of("user.name", user)), "classpath_entries", jars));
            report.get(2).addAll(properties);
        }
        for (Map.Entry<String, List<List<Map<String, Object>>>> report : reports.entrySet()) {
            Path folder = out.resolve(report.getKey());
            csv(folder.resolve("spark_apps_execution_report.csv"), master
                    ? "execution_id,app_names,execution_command,formatted_execution_command,path,file_name,spark_user,spark_version,num_of_execution,job_url"
                    : "execution_id,app_names,spark_version,execution_command,file_name,num_of_execution,path,spark_user", report.getValue().get(0));
            csv(folder.resolve("spark_apps_metadata_report.csv"), master ? "execution_id,spark_parameters,system_parameters,classpath_entries"
                    : "execution_id,classpath_entries,spark_parameters,system_parameters", report.getValue().get(1));
            csv(folder.resolve("spark_apps_execution_property_report.csv"),
                    "execution_id,sequence_id,property_name,property_value,location_type,spark_user", report.getValue().get(2));
        }
    }

    /**
     * The Hive SQL files: a working copy of each (under --data-dir/hive3parser when given, named relative to it, else under
     * the output folder), its statements with the tables the model lacks, and the tables it names.
     */
    private void hiveSql() throws IOException {
        Set<String> known = knownTables(List.of(cluster));
        String dataDir = options.get("data-dir");
        List<Map<String, Object>> mapping = new ArrayList<>();
        List<Map<String, Object>> results = new ArrayList<>();
        List<Map<String, Object>> tables = new ArrayList<>();
        for (Map.Entry<String, JsonNode> file : (Iterable<Map.Entry<String, JsonNode>>) cluster.path("hiveSql")::fields) {
            String path = file.getKey();
            String content = file.getValue().asText();
            String copy = path.replaceFirst("^\\w+://[^/]*", "").replaceFirst("^/+", "");
            Path working = dataDir == null ? out.resolve("files").resolve(copy) : Path.of(dataDir, "hive3parser", copy).toAbsolutePath();
            Files.createDirectories(working.getParent());
            Files.writeString(working, content);
            mapping.add(row("path", path, "working_file_path", dataDir == null ? working : Path.of(dataDir).toAbsolutePath().relativize(working)));
            results.addAll(statements(path, content, known));
            find(content, TABLE).forEach(table -> tables.add(row("path", path, "database_name", table.substring(0, table.indexOf('.')),
                    "table_name", table.substring(table.indexOf('.') + 1))));
        }
        csv(out.resolve("mapping.csv"), "path,working_file_path", mapping);
        csv(out.resolve("results.csv"), "path,statement,error_message", results);
        csv(out.resolve("hive_db_table_resource.csv"), "path,database_name,table_name", tables);
    }

    /** One row per statement of a Hive SQL file; with known tables, the error names those it uses that are unknown. */
    private static List<Map<String, Object>> statements(String path, String sql, Set<String> known) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String statement : sql.replaceAll("(?m)--.*$", "").split(";")) {
            statement = statement.strip().replaceAll("\\s+", " ");
            if (!statement.isEmpty()) {
                List<String> missing = known == null ? List.of() : find(statement, TABLE).stream().filter(t -> !known.contains(t)).toList();
                rows.add(row("path", path, "statement", statement, "error_message", missing.isEmpty() ? "" : "Table not found: " + String.join(", ", missing)));
            }
        }
        return rows;
    }

    /** The Hive tables (database.table) of the clusters. */
    private static Set<String> knownTables(Iterable<JsonNode> clusters) {
        Set<String> known = new HashSet<>();
        clusters.forEach(c -> c.path("hive").forEach(t -> known.add((t.path("db").asText() + "." + t.path("table").asText()).toLowerCase(Locale.ROOT))));
        return known;
    }

    /** The partition folders of a partitioned table: its direct sub-folders named <partition key>=<value>. */
    private List<String> partitions(JsonNode table) {
        String prefix = table.path("location").asText() + "/" + table.path("partitionKey").asText() + "=";
        return hdfs.subMap(prefix, prefix + Character.MAX_VALUE).entrySet().stream()
                .filter(entry -> entry.getValue() < 0 && entry.getKey().indexOf('/', prefix.length()) < 0).map(Map.Entry::getKey).toList();
    }

    /** The sizes of every path below a folder (-1 for a folder). */
    private Collection<Long> below(String folder) {
        return hdfs.subMap(folder + "/", folder + "0").values();
    }

    /** A path an Oozie definition names, without its ${nameNode}-like start, relative ones resolved against the job's folder. */
    private static String resolve(String jobPath, String path) {
        String plain = path.strip().replaceFirst("^\\$\\{[^}]*}", "");
        return plain.startsWith("/") || plain.contains("://") ? plain : parent(jobPath) + "/" + plain;
    }

    private static List<String> find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        Set<String> found = new LinkedHashSet<>();
        while (matcher.find()) {
            found.add(regex.equals(TABLE) ? matcher.group(1).toLowerCase(Locale.ROOT) : matcher.group(1));
        }
        return new ArrayList<>(found);
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** Writes a CSV file: the header, then one line per row, a value quoted when it holds a comma, a quote or a line break. */
    private static void csv(Path file, String header, List<Map<String, Object>> rows) throws IOException {
        StringBuilder text = new StringBuilder(header).append('\n');
        for (Map<String, Object> row : rows) {
            text.append(Arrays.stream(header.split(","))
                    .map(column -> Objects.toString(row.get(column.toLowerCase(Locale.ROOT)), ""))
                    .map(value -> value.matches("(?s).*[\",\r\n].*") ? '"' + value.replace("\"", "\"\"") + '"' : value)
                    .collect(Collectors.joining(","))).append('\n');
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, text);
    }

    private static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                boolean valued = i + 1 < args.length && !args[i + 1].startsWith("-");
                options.put(args[i].replaceFirst("^--?", ""), valued ? args[++i] : "");
            }
        }
        return options;
    }

    private static String required(Map<String, String> options, String name) {
        String value = options.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing option -" + (name.length() > 1 ? "-" : "") + name);
        }
        return value;
    }
}

/*
 * Builds Hive migration payloads for a transition and leaves the payload type and the skip rule to
 * subclasses. getMigrations loads the plan's Hive table-data mappings and fetches every source and
 * target table they name. From these it derives a target location for each source table, rewritten
 * partition locations and CREATE TABLE statements with new LOCATION clauses. It keeps only source
 * tables that have a CREATE statement and groups them by source database, then by target
 * namespace, so one database can yield several payloads. Each group gets a copy of the shared
 * context carrying its own namespace, and null payloads are dropped.
 */
package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.clusters.ClusterProviderService;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public abstract class AbstractHiveMigrationService<T> {

    private static final Pattern LOCATION_PATTERN = Pattern.compile(
            "(LOCATION\\s*['\"])([^'\"]+)(['\"])",
            Pattern.CASE_INSENSITIVE
    );

    private final TransitionProvider transitionProvider;
    private final HiveTableService hiveTableService;
    private final HiveDatabaseService hiveDatabaseService;
    private final ClusterProviderService clusterProviderService;
    private final MetadataMappingService metadataMappingService;

    /**
     * Receives whether source and target share both server and cluster id. Returning true makes
     * getMigrations return an empty list before any mapping or cluster is loaded.
     */
    protected abstract boolean shouldSkip(boolean isSameCluster);

    /**
     * Called once for each (source database, target namespace) group. targetDatabase is null when
     * the source database has no loadable database mapping, and databaseNewLocation can be null as
     * well. A null return is filtered out of the result.
     */
    protected abstract T buildMigrationData(
            HiveDatabase sourceDatabase,
            HiveDatabase targetDatabase,
            String databaseNewLocation,
            List<HiveTable> tables,
            DatabaseMigrationContext context
    );

    /**
     * Used here only to name the migration kind in the skip log message.
     */
    protected abstract String getMigrationTypeName();

    /**
     * Returns an empty list in three cases: shouldSkip is true, the plan version has no table-data
     * mappings, or no mapped source table that was loaded has a non-blank CREATE statement.
     */
    @Transactional(readOnly = true)
    public List<T> getMigrations(Long transitionId) {
        Transition transition = transitionProvider.getTransition(transitionId);

        // Counts as the same cluster only when both ids match; Objects.equals also treats two null
        // ids as equal.
        boolean isSameCluster =
                Objects.equals(transition.getSourceServerId(), transition.getTargetServerId()) &&
                Objects.equals(transition.getSourceClusterId(), transition.getTargetClusterId());

        if (shouldSkip(isSameCluster)) {
            log.info("Skipping {} migration for transition {} (sameCluster={}).",
                    getMigrationTypeName(), transitionId, isSameCluster);
            return List.of();
        }

        // ---- Step 1: Load mappings and guard against empty result ----
        List<MetadataMapping> tableMappings = metadataMappingService
                .findByPlanAndSourceRoleType(
                        transition.getPlanId(),
                        transition.getPlanVersionNo(),
                        MetadataMappingRoleType.HIVE_TABLE_DATA
                );

        if (tableMappings.isEmpty()) {
            log.info("No table metadata mappings found for transition {}.", transitionId);
            return List.of();
        }

        // ---- Step 2: Load clusters ----
        Cluster targetCluster = clusterProviderService.getCluster(
                transition.getTargetServerId(),
                transition.getTargetClusterId()
        );

        // Holds both source and target tables of every mapping. Target tables supply fallback
        // locations, and source tables supply CREATE statements and partitions.
        Map<Long, HiveTable> allTablesById = loadAllMappedTables(tableMappings);
        // Keyed by source table id, and each value already carries the target cluster's namespace
        // prefix.
        Map<Long, String> tableNewLocations = resolveTableNewLocations(tableMappings, allTablesById, transition, targetCluster.getHdfsNamespace());
        // Keyed by the full original partition URI rather than by table id. It is derived only for
        // source tables that got a location in the previous step.
        Map<String, String> partitionNewLocations = resolvePartitionNewLocations(allTablesById, tableNewLocations);

        // ---- Step 3: Resolve CREATE TABLE statements with updated locations (one per table) ----
        Map<Long, String> resolvedCreateStatements = resolveCreateStatements(allTablesById, tableNewLocations);

        // ---- Step 4: Load source tables and filter by CREATE TABLE ----
        List<HiveTable> sourceTables = filterSourceTablesWithCreateStatement(tableMappings, allTablesById, transitionId);

        // Reached when mappings exist but none points at a loaded source table with a CREATE
        // statement.
        if (sourceTables.isEmpty()) {
            log.info("No plan table metadata found for transition {}.", transitionId);
            return List.of();
        }

        // groupingBy produces keys only for databases that still have at least one table, so a
        // database whose tables were all filtered out gets no payload.
        Map<Long, List<HiveTable>> sourceTablesByDatabaseId = sourceTables.stream()
                .collect(Collectors.groupingBy(HiveTable::getHiveDatabaseId));

        // ---- Step 5: Build shared context and resolve DB data ----
        Cluster sourceCluster = clusterProviderService.getCluster(
                transition.getSourceServerId(),
                transition.getSourceClusterId()
        );

        // The base context carries the target cluster's namespace. That namespace is the group key
        // for tables whose new location is not an Ozone URL.
        DatabaseMigrationContext baseContext = buildContext(
                sourceCluster, targetCluster,
                tableNewLocations, partitionNewLocations,
                resolvedCreateStatements
        );

        // Only source databases that still have tables are looked up; some may be absent from the
        // result if they have no loadable mapping.
        Map<Long, HiveDatabase> targetDatabasesBySourceId = resolveTargetDatabases(
                transition, sourceTablesByDatabaseId.keySet());

        // Target databases without a location URI are absent from this map, so their groups
        // receive a null location unless an Ozone group derives one.
        Map<Long, String> databaseNewLocationsBySourceId = resolveDatabaseNewLocations(
                targetDatabasesBySourceId, baseContext.targetNamespace());

        Map<Long, HiveDatabase> sourceDatabasesById = loadSourceDatabases(
                sourceTablesByDatabaseId.keySet());

        // ---- Step 6: Build migration data, splitting DBs by target namespace ----
        return sourceTablesByDatabaseId.entrySet().stream()
                .flatMap(entry -> {
                    Long dbId = entry.getKey();
                    HiveDatabase sourceDatabase = sourceDatabasesById.get(dbId);

                    // A database id that getByIds did not return is logged and skipped, so the
                    // other databases are still processed.
                    if (sourceDatabase == null) {
                        log.warn("Source database with ID {} not found. Skipping.", dbId);
                        return Stream.empty();
                    }

                    // Split tables by their target namespace (Ozone serviceId vs cluster default)
                    Map<String, List<HiveTable>> tablesByNamespace = splitTablesByTargetNamespace(
                            entry.getValue(), tableNewLocations, baseContext.targetNamespace());

                    return tablesByNamespace.entrySet().stream()
                            .map(nsEntry -> {
                                String groupNamespace = nsEntry.getKey();
                                List<HiveTable> groupTables = nsEntry.getValue();

                                // Only the namespace differs from the base context; the location
                                // and statement maps are the same instances for every group.
                                DatabaseMigrationContext groupContext = new DatabaseMigrationContext(
                                        baseContext.sourceRuntimeVersion(),
                                        baseContext.targetRuntimeVersion(),
                                        baseContext.sourceHdfsNamespace(),
                                        groupNamespace,
                                        baseContext.tableNewLocations(),
                                        baseContext.partitionNewLocations(),
                                        baseContext.resolvedCreateStatements()
                                );

                                // Ozone groups derive a location from their own tables, while
                                // other groups reuse the database's precomputed location (possibly
                                // null).
                                String groupDbLocation = resolveGroupDatabaseNewLocation(
                                        groupNamespace, groupTables, tableNewLocations,
                                        databaseNewLocationsBySourceId.get(dbId));

                                return buildMigrationData(
                                        sourceDatabase,
                                        targetDatabasesBySourceId.get(dbId),
                                        groupDbLocation,
                                        groupTables,
                                        groupContext
                                );
                            });
                })
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Splits tables into groups based on their target namespace (Ozone serviceId or default).
     * Tables with Ozone target URLs are grouped by serviceId; remaining tables use the cluster default.
     */
    private Map<String, List<HiveTable>> splitTablesByTargetNamespace(
            List<HiveTable> tables,
            Map<Long, String> tableNewLocations,
            String defaultNamespace) {

        // A null default namespace becomes the empty-string key, because Collectors.groupingBy
        // throws on a null key.
        return tables.stream()
                .collect(Collectors.groupingBy(table -> {
                    String newLocation = tableNewLocations.get(table.getId());
                    if (OzoneUtils.isOzoneUrl(newLocation)) {
                        return OzoneUtils.extractServiceId(newLocation);
                    }
                    return defaultNamespace != null ? defaultNamespace : "";
                }));
    }

    /**
     * Source and target ids go into one set, so a table named by several mappings is fetched once.
     * Ids the service does not return are simply absent from the map, and callers treat them as
     * missing.
     */
    private Map<Long, HiveTable> loadAllMappedTables(List<MetadataMapping> tableMappings) {
        Set<Long> allTableIds = new HashSet<>();
        for (MetadataMapping mapping : tableMappings) {
            allTableIds.add(mapping.getSourceEntityId());
            allTableIds.add(mapping.getTargetEntityId());
        }

        return hiveTableService.getHiveTablesByIdList(new ArrayList<>(allTableIds))
                .stream()
                .collect(Collectors.toMap(HiveTable::getId, Function.identity()));
    }

    /**
     * Resolves target-side table locations:
     * <p>
     * 1. Primary: structure mappings from {@link HiveTableService#getPlanHiveTables}
     *    provide the target location via {@code newLocationUri}.
     * <p>
     * 2. Fallback: for tables without structure mappings,
     *    actual target table locations are used directly via {@code tableMappings}.
     *
     * @return source table ID → prefixed target table location URI
     */
    private Map<Long, String> resolveTableNewLocations(List<MetadataMapping> tableMappings,
                                                       Map<Long, HiveTable> tablesById,
                                                       Transition transition,
                                                       String targetHdfsNamespace) {
        // Plan tables are looked up under the transition's source cluster key, and their hiveTable
        // ids are used as source table ids.
        ClusterPK sourceClusterPK = ClusterPK.builder()
                .serverId(transition.getSourceServerId())
                .clusterId(transition.getSourceClusterId())
                .build();

        // Primary: structure mappings with new locations
        Map<Long, String> structureMappingLocations = hiveTableService
                .getPlanHiveTables(transition.getPlanId(), transition.getPlanVersionNo(), sourceClusterPK)
                .stream()
                .filter(pht -> pht.newLocationUri() != null)
                .collect(Collectors.toMap(
                        pht -> pht.hiveTable().getId(),
                        PlanHiveTable::newLocationUri,
                        (existing, duplicate) -> {
                            // When one source table has several structure mappings, the first in
                            // the service's list order wins.
                            log.warn("Duplicate structure mapping found for source table. " +
                                            "Keeping first target location '{}', discarding '{}'.",
                                    existing, duplicate);
                            return existing;
                        }
                ));

        // Structure-mapped locations are stored first, so the fallback loop skips any source table
        // already resolved. For example, a table with both a structure mapping and a table mapping
        // keeps the structure location.
        Map<Long, String> result = new HashMap<>();
        structureMappingLocations.forEach((id, uri) ->
                result.put(id, PathUtils.prependHdfsNamespace(uri, targetHdfsNamespace)));

        // Fallback: for tables without structure mappings, use target table locations
        for (MetadataMapping mapping : tableMappings) {
            if (result.containsKey(mapping.getSourceEntityId())) {
                continue;
            }

            // If the target table is missing or has no location, the source table gets no entry,
            // and so later gets no rewritten CREATE statement or partition locations.
            HiveTable targetTable = tablesById.get(mapping.getTargetEntityId());
            if (targetTable != null && targetTable.getLocationUri() != null) {
                result.put(mapping.getSourceEntityId(), PathUtils.prependHdfsNamespace(targetTable.getLocationUri(), targetHdfsNamespace));
            }
        }

        return result;
    }

    private List<HiveTable> filterSourceTablesWithCreateStatement(
            List<MetadataMapping> tableMappings,
            Map<Long, HiveTable> tablesById,
            Long transitionId
    ) {
        // Produces one entry per mapping in mapping order, so a source table named by two mappings
        // appears twice.
        List<HiveTable> allMappedTables = tableMappings.stream()
                .map(mapping -> tablesById.get(mapping.getSourceEntityId()))
                .filter(Objects::nonNull)
                .toList();

        List<HiveTable> sourceTables = allMappedTables.stream()
                .filter(table -> table.getCreateStatement() != null && !table.getCreateStatement().isBlank())
                .toList();

        // Counts only loaded tables that lack a statement; mappings whose source table was not
        // found are not included in the count.
        int skippedCount = allMappedTables.size() - sourceTables.size();
        if (skippedCount > 0) {
            log.warn("Skipped {} table(s) without a CREATE TABLE statement for transition {}.", skippedCount, transitionId);
        }

        return sourceTables;
    }

    private DatabaseMigrationContext buildContext(
            Cluster sourceCluster,
            Cluster targetCluster,
            Map<Long, String> tableNewLocations,
            Map<String, String> partitionNewLocations,
            Map<Long, String> resolvedCreateStatements
    ) {
        return new DatabaseMigrationContext(
                sourceCluster.getClouderaRuntimeFullVersion(),
                targetCluster.getClouderaRuntimeFullVersion(),
                sourceCluster.getHdfsNamespace(),
                targetCluster.getHdfsNamespace(),
                tableNewLocations,
                partitionNewLocations,
                resolvedCreateStatements
        );
    }

    private Map<Long, HiveDatabase> loadSourceDatabases(Set<Long> sourceDatabaseIds) {
        return hiveDatabaseService.getByIds(sourceDatabaseIds)
                .stream()
                .collect(Collectors.toMap(HiveDatabase::getId, Function.identity()));
    }

    /**
     * Loads all mapped target databases in a single call. Mappings whose target did not load are
     * dropped, and a source database mapped twice keeps its first target in list order.
     */
    private Map<Long, HiveDatabase> resolveTargetDatabases(Transition transition,
                                                                   Set<Long> sourceDatabaseIds) {
        List<MetadataMapping> dbMappings = metadataMappingService.findByPlanAndSourceRoleTypeAndSourceEntityIds(
                transition.getPlanId(),
                transition.getPlanVersionNo(),
                MetadataMappingRoleType.HIVE_DATABASE_DATA,
                sourceDatabaseIds
        );

        Map<Long, HiveDatabase> targetDatabasesById = hiveDatabaseService.getByIds(
                        dbMappings.stream()
                                .map(MetadataMapping::getTargetEntityId)
                                .collect(Collectors.toSet()))
                .stream()
                .collect(Collectors.toMap(HiveDatabase::getId, Function.identity()));

        return dbMappings.stream()
                .filter(m -> targetDatabasesById.containsKey(m.getTargetEntityId()))
                .collect(Collectors.toMap(
                        MetadataMapping::getSourceEntityId,
                        m -> targetDatabasesById.get(m.getTargetEntityId()),
                        (existing, duplicate) -> {
                            log.warn("Duplicate database mapping found for source database. " +
                                            "Keeping first target database '{}', discarding '{}'.",
                                    existing.getName(), duplicate.getName());
                            return existing;
                        }
                ));
    }

    /**
     * Keeps only entries whose target database has a location. The namespace is prepended with the
     * same helper used for table locations.
     */
    private Map<Long, String> resolveDatabaseNewLocations(Map<Long, HiveDatabase> targetDatabasesBySourceId,
                                                          String targetHdfsNamespace) {
        return targetDatabasesBySourceId.entrySet().stream()
                .filter(e -> e.getValue().getLocationUri() != null)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        e -> PathUtils.prependHdfsNamespace(
                                e.getValue().getLocationUri(), targetHdfsNamespace)
                ));
    }

    /**
     * Resolves the {@code newLocationUri} for a database migration group.
     * <p>
     * For Ozone-targeted groups, the database location is computed as the common parent path of all
     * Ozone table locations in the group.
     * <p>
     * Otherwise, or when no Ozone table locations exist in the group, the precomputed database
     * location is returned unchanged.
     *
     * @param groupNamespace               the target namespace for this group (serviceId or default)
     * @param groupTables                  tables belonging to this group
     * @param tableNewLocations            table ID → new location URI map
     * @param precomputedDbLocation        the target database location prefixed with the target namespace
     * @return the target location URI for the database
     */
    private String resolveGroupDatabaseNewLocation(
            String groupNamespace,
            List<HiveTable> groupTables,
            Map<Long, String> tableNewLocations,
            String precomputedDbLocation) {

        // The group key itself is tested here, not the table locations. Only a key that looks like
        // an Ozone URL leads to a location derived from the tables.
        if (!OzoneUtils.isOzoneUrl(groupNamespace)) {
            return precomputedDbLocation;
        }

        List<String> ozoneTableLocations = groupTables.stream()
                .map(t -> tableNewLocations.get(t.getId()))
                .filter(loc -> loc != null && OzoneUtils.isOzoneUrl(loc))
                .toList();

        // Reached when none of the group's tables has an Ozone location. The list is non-empty
        // past this point, which computeCommonParentPath needs because it reads index 0
        // unconditionally.
        if (ozoneTableLocations.isEmpty()) {
            return precomputedDbLocation;
        }

        return computeCommonParentPath(ozoneTableLocations);
    }

    /**
     * Computes the longest common directory prefix across a list of URIs.
     * Cuts the common prefix before its last '/' so the result is a directory path.
     */
    private String computeCommonParentPath(List<String> uris) {
        // The prefix is compared character by character, not by path segment. For example,
        // /a/db1/x and /a/db2/y share /a/db, which is then cut at its last slash to /a. A single
        // URI /a/db/t1 becomes /a/db.
        String common = uris.get(0);
        for (int i = 1; i < uris.size(); i++) {
            int minLen = Math.min(common.length(), uris.get(i).length());
            int end = 0;
            while (end < minLen && common.charAt(end) == uris.get(i).charAt(end)) {
                end++;
            }
            common = common.substring(0, end);
        }
        // When the only slash is at index 0, or there is none, the prefix is returned uncut; for
        // example, /x stays /x.
        int lastSlash = common.lastIndexOf('/');
        if (lastSlash > 0) {
            common = common.substring(0, lastSlash);
        }
        return common;
    }

    /**
     * Pre-computes a resolved CREATE TABLE statement per table, replacing the
     * LOCATION clause with the table's target location URI.
     */
    private Map<Long, String> resolveCreateStatements(
            Map<Long, HiveTable> allTablesById,
            Map<Long, String> tableNewLocations
    ) {
        Map<Long, String> result = new HashMap<>();

        // Iterates only tables that have a resolved location, so tables without one get no
        // statement entry.
        for (Map.Entry<Long, String> entry : tableNewLocations.entrySet()) {
            String newTableUri = entry.getValue();
            if (newTableUri == null) {
                continue;
            }

            // The keys are source table ids, so it is the source table's CREATE statement that is
            // rewritten.
            HiveTable table = allTablesById.get(entry.getKey());
            if (table == null || table.getCreateStatement() == null || table.getCreateStatement().isBlank()) {
                continue;
            }

            Matcher matcher = LOCATION_PATTERN.matcher(table.getCreateStatement());
            if (matcher.find()) {
                result.put(entry.getKey(), matcher.replaceFirst(
                        "$1" + Matcher.quoteReplacement(newTableUri) + "$3"));
            } else {
                // No LOCATION clause found — include statement as-is
                result.put(entry.getKey(), table.getCreateStatement());
            }
        }

        return result;
    }

    /**
     * Pre-computes a mapping from each partition's source URI to a new target location URI
     * by replacing the source table location prefix with the target table location.
     */
    private Map<String, String> resolvePartitionNewLocations(
            Map<Long, HiveTable> allTablesById,
            Map<Long, String> tableNewLocations
    ) {
        Map<String, String> result = new HashMap<>();

        // Only tables with a resolved location and a non-empty partition list contribute entries.
        for (Map.Entry<Long, String> entry : tableNewLocations.entrySet()) {
            String newTableUri = entry.getValue();
            if (newTableUri == null) {
                continue;
            }

            HiveTable table = allTablesById.get(entry.getKey());
            if (table == null || table.getPartitions() == null || table.getPartitions().isEmpty()) {
                continue;
            }

            if (table.getLocationUri() == null) {
                continue;
            }

            // The table and partition URIs both pass through extractPathFromUri, so the prefix
            // test compares extracted paths, not full URIs.
            String sourceTablePath = PathUtils.extractPathFromUri(table.getLocationUri());
            String base = newTableUri.endsWith("/")
                    ? newTableUri.substring(0, newTableUri.length() - 1)
                    : newTableUri;

            for (HiveTablePartition partition : table.getPartitions()) {
                if (partition.getLocationUri() == null) {
                    continue;
                }

                String partitionPath = PathUtils.extractPathFromUri(partition.getLocationUri());
                // Partitions whose path does not start with the table path get no entry.
                if (partitionPath != null && sourceTablePath != null && partitionPath.startsWith(sourceTablePath)) {
                    String relativePath = partitionPath.substring(sourceTablePath.length());
                    result.put(partition.getLocationUri(), base.concat(relativePath));
                }
            }
        }

        return result;
    }

    /**
     * Shared inputs for buildMigrationData. targetNamespace is the target cluster's namespace in
     * the base copy and the group's key in each per-group copy.
     */
    protected record DatabaseMigrationContext(
            String sourceRuntimeVersion,
            String targetRuntimeVersion,
            String sourceHdfsNamespace,
            String targetNamespace,
            Map<Long, String> tableNewLocations,
            Map<String, String> partitionNewLocations,
            Map<Long, String> resolvedCreateStatements
    ) {
    }
}

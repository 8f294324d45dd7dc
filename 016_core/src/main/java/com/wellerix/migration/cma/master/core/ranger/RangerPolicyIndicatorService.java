package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyResource;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.AntPathMatcher;

/**
 * Enriches Hive and HDFS view lists with Ranger policy indicators.
 *
 * <p>Enrichment only happens when the Ranger policy migration feature flag is enabled
 * and the view list is not empty; otherwise the views are left untouched.</p>
 *
 * <p>Three-pass HDFS matching:
 * <ol>
 *   <li>Exact match - scan resources matching request paths</li>
 *   <li>Recursive parent walk - for resources with isRecursive=true, check if they cover request paths</li>
 *   <li>Wildcard match - for wildcard resources, match the path or, if recursive, its ancestors</li>
 * </ol>
 *
 * <p>Hive matching:
 * <ul>
 *   <li>Database + Table match in same policy, or wildcard "*" in either</li>
 * </ul>
 *
 * <p>This service does not manage transactions. Callers should provide transactional context.</p>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RangerPolicyIndicatorService {

    private static final String RANGER_POLICY_MIGRATION_FLAG = "cma.ranger-policy-migration-enabled";
    private static final String RESOURCE_TYPE_PATH = "path";
    private static final String RESOURCE_TYPE_DATABASE = "database";
    private static final String RESOURCE_TYPE_TABLE = "table";

    private final RangerPolicyResourceRepository rangerPolicyResourceRepository;
    private final FeatureFlagService featureFlagService;

    /**
     * Enriches HDFS location views with Ranger policy indicators.
     *
     * @param managedClusterId the managed cluster ID
     * @param views            the HDFS views to enrich
     */
    public void enrichHdfsViews(ManagedClusterPK managedClusterId,
            List<? extends FSLocationView> views) {

        // Empty input returns before the feature flag or any repository is touched.
        if (views.isEmpty()) {
            return;
        }

        // Feature gate
        if (!featureFlagService.getEffectiveBoolean(RANGER_POLICY_MIGRATION_FLAG)) {
            return;
        }

        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);

        // Paths are collected into a set, so views sharing a path are queried once and receive the
        // same indicators.
        Set<String> paths = views.stream()
                .map(FSLocationView::getPath)
                .collect(Collectors.toSet());

        Map<String, List<RangerPolicyIndicatorView>> indicatorsByPath = new HashMap<>();

        // Pass 1: Exact match
        List<RangerPolicyResource> exactMatches = rangerPolicyResourceRepository
                .findByClusterAndTypeAndValues(clusterId, RESOURCE_TYPE_PATH, paths);

        for (RangerPolicyResource resource : exactMatches) {
            // Results are keyed by the resource value, which equals one of the requested paths.
            indicatorsByPath
                    .computeIfAbsent(resource.getResourceValue(), k -> new ArrayList<>())
                    .add(toIndicatorView(resource));
        }

        // Pass 2: Recursive parent walk
        List<RangerPolicyResource> recursiveResources = rangerPolicyResourceRepository
                .findRecursiveByClusterAndType(clusterId, RESOURCE_TYPE_PATH);

        for (RangerPolicyResource resource : recursiveResources) {
            String resourcePath = resource.getResourceValue();
            for (String path : paths) {
                if (isRecursiveMatch(path, resourcePath)) {
                    indicatorsByPath
                            .computeIfAbsent(path, k -> new ArrayList<>())
                            .add(toIndicatorView(resource));
                }
            }
        }

        // Pass 3: Wildcard path matching
        List<RangerPolicyResource> wildcardResources = rangerPolicyResourceRepository
                .findWildcardByClusterAndType(clusterId, RESOURCE_TYPE_PATH);

        for (RangerPolicyResource resource : wildcardResources) {
            for (String path : paths) {
                if (wildcardPathMatch(path, resource)) {
                    indicatorsByPath
                            .computeIfAbsent(path, k -> new ArrayList<>())
                            .add(toIndicatorView(resource));
                }
            }
        }

        // Apply enrichment to views (deduplicate: a policy may have multiple
        // resources that match the same path via different passes)
        for (FSLocationView view : views) {
            // Views with no match get an empty list, replacing whatever they held before.
            List<RangerPolicyIndicatorView> matched = indicatorsByPath.getOrDefault(
                    view.getPath(), Collections.emptyList());
            view.setRangerPolicies(deduplicateAndSort(matched));
        }
    }

    /**
     * Enriches Hive table views with Ranger policy indicators.
     *
     * @param managedClusterId the managed cluster ID
     * @param views            the Hive views to enrich
     */
    public void enrichHiveViews(ManagedClusterPK managedClusterId,
            List<HiveTableView> views) {

        if (views.isEmpty()) {
            return;
        }

        // Feature gate
        if (!featureFlagService.getEffectiveBoolean(RANGER_POLICY_MIGRATION_FLAG)) {
            return;
        }

        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);

        Set<String> dbNames = views.stream()
                .map(HiveTableView::getName)
                .collect(Collectors.toSet());
        // Database resources of "*" are fetched as well, so wildcard database entries can count as
        // matches.
        dbNames.add("*");

        Set<String> tableNames = views.stream()
                .map(HiveTableView::getTableName)
                .collect(Collectors.toSet());
        // Table resources of "*" are fetched as well, so wildcard table entries can count as
        // matches.
        tableNames.add("*");

        List<RangerPolicyResource> dbResources = rangerPolicyResourceRepository
                .findByClusterAndTypeAndValues(clusterId, RESOURCE_TYPE_DATABASE, dbNames);

        List<RangerPolicyResource> tableResources = rangerPolicyResourceRepository
                .findByClusterAndTypeAndValues(clusterId, RESOURCE_TYPE_TABLE, tableNames);

        // Table resources are indexed by policy id, so each database resource can look up its own
        // policy's tables directly.
        Map<Long, List<RangerPolicyResource>> tableResourcesByPolicyId = tableResources.stream()
                .collect(Collectors.groupingBy(r -> r.getPolicy().getId()));

        Map<Long, List<RangerPolicyResource>> dbResourcesByPolicyId = dbResources.stream()
                .collect(Collectors.groupingBy(r -> r.getPolicy().getId()));

        for (HiveTableView view : views) {
            List<RangerPolicyIndicatorView> indicators = new ArrayList<>();
            String dbName = view.getName();
            String tblName = view.getTableName();

            for (RangerPolicyResource dbResource : dbResources) {
                // The view's name is matched against the database resource, and "*" is accepted as
                // any database.
                if (!dbResource.getResourceValue().equals(dbName)
                        && !dbResource.getResourceValue().equals("*")) {
                    continue;
                }

                Long policyId = dbResource.getPolicy().getId();
                List<RangerPolicyResource> policyTableResources = tableResourcesByPolicyId
                        .getOrDefault(policyId, Collections.emptyList());

                boolean tableMatch = policyTableResources.stream()
                        .anyMatch(r -> r.getResourceValue().equals(tblName)
                                || r.getResourceValue().equals("*"));

                // A database resource counts when its policy also names this table or "*", or when
                // that policy names no table at all.
                if (tableMatch) {
                    indicators.add(toIndicatorView(dbResource));
                } else if (dbResource.getPolicy().getResources().stream()
                        .noneMatch(r -> RESOURCE_TYPE_TABLE.equals(r.getResourceType()))) {
                    indicators.add(toIndicatorView(dbResource));
                }
            }

            view.setRangerPolicies(deduplicateAndSort(indicators));
        }
    }

    private static List<RangerPolicyIndicatorView> deduplicateAndSort(
            List<RangerPolicyIndicatorView> indicators) {

        // Duplicates collapse by record equality on policy name and service type; the ordering
        // ignores case.
        return indicators.stream()
                .distinct()
                .sorted((a, b) -> a.policyName().compareToIgnoreCase(b.policyName()))
                .toList();
    }

    private static RangerPolicyIndicatorView toIndicatorView(RangerPolicyResource resource) {
        // The service type is stored as the enum constant's name.
        return new RangerPolicyIndicatorView(
                resource.getPolicy().getPolicyName(),
                resource.getPolicy().getServiceType().name());
    }

    /**
     * Checks if a path matches a policy resource via recursive parent walk.
     *
     * <p>A recursive resource at /data covers /data, /data/warehouse, /data/warehouse/orders, etc.</p>
     *
     * @param requestPath  the path to check
     * @param resourcePath the recursive resource path from the policy
     * @return true if the resource covers the request path
     */
    static boolean isRecursiveMatch(String requestPath, String resourcePath) {

        if (requestPath.equals(resourcePath)) {
            return true;
        }

        // Appending the slash keeps /data from covering /database, while /data still covers
        // /data/x. A resource of "/" stays "/" and covers every absolute path.
        String prefix = resourcePath.endsWith("/")
                ? resourcePath
                : resourcePath + "/";

        return requestPath.startsWith(prefix);
    }

    /** Matches a path against a wildcard resource, with recursive ancestor walk if applicable. */
    static boolean wildcardPathMatch(String requestPath, RangerPolicyResource resource) {

        // Exclude resources never produce an indicator.
        if (Boolean.TRUE.equals(resource.getIsExcludes())) {
            return false;
        }

        String pattern = resource.getResourceValue();

        if (wildcardMatch(requestPath, pattern)) {
            return true;
        }

        if (Boolean.TRUE.equals(resource.getIsRecursive())) {
            for (String ancestor : getAncestorPaths(requestPath)) {
                if (wildcardMatch(ancestor, pattern)) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Matches a text value against a wildcard pattern. Handles * (any non-separator) and ** (any including separator). */
    private static final AntPathMatcher ANT_PATH_MATCHER = new AntPathMatcher();

    static boolean wildcardMatch(String text, String pattern) {

        // A bare "*" matches anything, including multi-segment paths that AntPathMatcher's single
        // * would reject.
        if ("*".equals(pattern)) {
            return true;
        }

        return ANT_PATH_MATCHER.match(pattern, text);
    }

    /**
     * For example, "/a/b/c" gives "/a/b", "/a", "/". The loop stops at index 0, so root is added
     * separately, and "/" itself yields nothing.
     */
    private static List<String> getAncestorPaths(String path) {

        List<String> ancestors = new ArrayList<>();
        int idx = path.lastIndexOf('/');
        while (idx > 0) {
            ancestors.add(path.substring(0, idx));
            idx = path.substring(0, idx).lastIndexOf('/');
        }

        if (!"/".equals(path)) {
            ancestors.add("/");
        }

        return ancestors;
    }
}

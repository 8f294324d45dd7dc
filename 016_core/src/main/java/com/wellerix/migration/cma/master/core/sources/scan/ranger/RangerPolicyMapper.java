/*
 * Converts stored Ranger policy entities into flat view records for display. Each policy item's
 * grantees are sorted into allow or deny sets by item type. Its accesses and conditions are
 * decoded from JSON strings, its resource rows are grouped by resource type, and its label links
 * are split into cluster and plan labels after unwrapping Hibernate proxies. Service summaries are
 * mapped separately. The shared state is a static ObjectMapper and logger, and no call order is
 * required.
 */
package com.wellerix.migration.cma.master.core.sources.scan.ranger;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerGranteeType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyItem;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyItemType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyLabels;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyResource;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.ranger.RangerServiceInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;

/**
 * Static utility class for mapping RangerPolicy entities to RangerPolicyView objects.
 */
public class RangerPolicyMapper {

    /**
     * Used only at debug level, to record JSON parse failures that are otherwise swallowed.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RangerPolicyMapper.class);

    /**
     * One ObjectMapper is shared by both parse methods; Jackson mappers can be reused across
     * threads once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private RangerPolicyMapper() {
        // Static utility class
    }

    /**
     * Maps a Page of RangerPolicy entities to a Page of RangerPolicyView objects.
     *
     * @param entityPage the Page of RangerPolicy entities to map
     * @return a Page of RangerPolicyView objects with mapped fields
     */
    public static Page<RangerPolicyView> toRangerPolicyViewPage(Page<RangerPolicy> entityPage) {
        // Page.map keeps the page number, size and total count and converts each element with
        // toRangerPolicyView.
        return entityPage.map(RangerPolicyMapper::toRangerPolicyView);
    }

    /**
     * Maps a single RangerPolicy entity to a RangerPolicyView.
     *
     * @param entity the RangerPolicy entity to map
     * @return a RangerPolicyView with all fields populated
     */
    public static RangerPolicyView toRangerPolicyView(RangerPolicy entity) {
        // Parse policy items to extract grantees and accesses
        TreeSet<String> users = new TreeSet<>();
        // TreeSets drop names repeated across items and sort them in natural String order, so
        // items granting "bob", "alice" and "bob" give [alice, bob].
        TreeSet<String> groups = new TreeSet<>();
        TreeSet<String> roles = new TreeSet<>();
        TreeSet<String> denyUsers = new TreeSet<>();
        TreeSet<String> denyGroups = new TreeSet<>();
        TreeSet<String> denyRoles = new TreeSet<>();
        TreeSet<String> permissions = new TreeSet<>();
        // Becomes true if any item, allow or deny, sets delegateAdmin.
        boolean delegateAdmin = false;
        // Kept as a list, so duplicate conditions and item order survive.
        List<String> conditions = new ArrayList<>();

        // A null item collection leaves every grantee, permission and condition list empty.
        if (entity.getPolicyItems() != null) {
            // Permissions and conditions are gathered from every item whatever its type, so
            // accesses on deny items merge into the same permission list as allowed ones.
            for (RangerPolicyItem item : entity.getPolicyItems()) {
                // Allow items
                if (item.getItemType() == RangerPolicyItemType.ALLOW
                        || item.getItemType() == RangerPolicyItemType.ALLOW_EXCLUDES) {
                    // ALLOW and ALLOW_EXCLUDES items feed the same lists, so the view does not
                    // distinguish exceptions from grants.
                    users.addAll(item.getGranteeNames(RangerGranteeType.USER));
                    groups.addAll(item.getGranteeNames(RangerGranteeType.GROUP));
                    roles.addAll(item.getGranteeNames(RangerGranteeType.ROLE));
                }
                // Deny items
                if (item.getItemType() == RangerPolicyItemType.DENY
                        || item.getItemType() == RangerPolicyItemType.DENY_EXCLUDES) {
                    // DENY and DENY_EXCLUDES items are merged the same way into the deny lists.
                    denyUsers.addAll(item.getGranteeNames(RangerGranteeType.USER));
                    denyGroups.addAll(item.getGranteeNames(RangerGranteeType.GROUP));
                    denyRoles.addAll(item.getGranteeNames(RangerGranteeType.ROLE));
                }

                // Boolean.TRUE.equals treats a null flag as false.
                if (Boolean.TRUE.equals(item.getDelegateAdmin())) {
                    delegateAdmin = true;
                }

                // Parse accesses JSON to extract permission types
                permissions.addAll(parseAccessTypes(item.getAccessesJson()));

                // Parse conditions
                conditions.addAll(parseConditions(item.getConditionsJson()));
            }
        }

        // Build grouped resource details
        Map<String, RangerPolicyView.ResourceDetail> resources = buildResourceDetails(entity);

        // Map cluster labels from labelVersions
        Set<ClusterLabelView> clusterLabelViews = Optional.ofNullable(entity.getLabelVersions())
                .orElse(Collections.emptySet())
                .stream()
                .map(RangerPolicyLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // A lazy label may be a generated proxy subclass, so an instanceof check on it
                    // can fail. Unwrapping initializes the proxy, which may load the row and needs
                    // an open session.
                    if (label instanceof HibernateProxy) {
                        Object implementation = ((HibernateProxy) label)
                                .getHibernateLazyInitializer()
                                .getImplementation();
                        // Labels of another kind become null here and are removed by the next
                        // filter.
                        return implementation instanceof ClusterLabel ? (ClusterLabel) implementation : null;
                    }
                    return label instanceof ClusterLabel ? (ClusterLabel) label : null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());

        // Map plan labels from labelVersions
        Set<PlanLabelView> planLabelViews = Optional.ofNullable(entity.getLabelVersions())
                .orElse(Collections.emptySet())
                .stream()
                .map(RangerPolicyLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // The label set is streamed a second time, with the same unwrapping, to pick
                    // out plan labels.
                    if (label instanceof HibernateProxy) {
                        Object implementation = ((HibernateProxy) label)
                                .getHibernateLazyInitializer()
                                .getImplementation();
                        return implementation instanceof PlanLabel ? (PlanLabel) implementation : null;
                    }
                    return label instanceof PlanLabel ? (PlanLabel) label : null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());

        // serviceType and policyType must be non-null because name() is called on them.
        // comparisonStatus is always left null here.
        return RangerPolicyView.builder()
                .id(entity.getId())
                .policyId(entity.getPolicyId())
                .policyName(entity.getPolicyName())
                .serviceName(entity.getServiceName())
                .serviceType(entity.getServiceType().name())
                .policyType(entity.getPolicyType().name())
                .isEnabled(entity.getIsEnabled())
                .description(entity.getDescription())
                .labels(entity.getLabels())
                .users(List.copyOf(users))
                .groups(List.copyOf(groups))
                .roles(List.copyOf(roles))
                .denyUsers(List.copyOf(denyUsers))
                .denyGroups(List.copyOf(denyGroups))
                .denyRoles(List.copyOf(denyRoles))
                .permissions(List.copyOf(permissions))
                .delegateAdmin(delegateAdmin)
                .conditions(conditions.isEmpty() ? List.of() : List.copyOf(conditions))
                .resources(resources)
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .comparisonStatus(null)
                .build();
    }

    /**
     * Maps RangerServiceInfo domain objects to RangerServiceView objects.
     *
     * @param serviceInfos the service info list to map
     * @return a list of RangerServiceView objects
     */
    public static java.util.List<RangerServiceView> toRangerServiceViews(java.util.List<RangerServiceInfo> serviceInfos) {
        // serviceInfos must be non-null. toList returns an unmodifiable list in input order.
        return serviceInfos.stream()
                .map(info -> RangerServiceView.builder()
                        .serviceName(info.serviceName())
                        .serviceType(info.serviceType().name())
                        .policyCount(info.policyCount())
                        .build())
                .toList();
    }

    /**
     * Collapses resource rows into one entry per resource type, with all values of that type in
     * row order.
     */
    private static Map<String, RangerPolicyView.ResourceDetail> buildResourceDetails(RangerPolicy entity) {
        // A LinkedHashMap keeps resource types in the order they first appear.
        Map<String, RangerPolicyView.ResourceDetail> resources = new LinkedHashMap<>();
        // A null resource set yields an empty map, not null.
        if (entity.getResources() == null) {
            return resources;
        }
        // First pass: collect values per type
        Map<String, List<String>> valuesByType = new LinkedHashMap<>();
        Map<String, Boolean> excludesByType = new LinkedHashMap<>();
        Map<String, Boolean> recursiveByType = new LinkedHashMap<>();

        for (RangerPolicyResource resource : entity.getResources()) {
            String type = resource.getResourceType();
            // Rows (database, db1), (database, db2), (table, t1) give database: [db1, db2] and
            // table: [t1].
            valuesByType.computeIfAbsent(type, k -> new ArrayList<>()).add(resource.getResourceValue());
            // Only one flag value per type is kept. putIfAbsent also replaces an existing null
            // mapping, so the first non-null flag wins. If every row's flag is null, the stored
            // value is null, and getOrDefault then returns null rather than false because the key
            // is present.
            excludesByType.putIfAbsent(type, resource.getIsExcludes());
            recursiveByType.putIfAbsent(type, resource.getIsRecursive());
        }

        // Builds one ResourceDetail per type from the gathered values and flags.
        for (String type : valuesByType.keySet()) {
            resources.put(type, RangerPolicyView.ResourceDetail.builder()
                    .values(valuesByType.get(type))
                    .isExcludes(excludesByType.getOrDefault(type, false))
                    .isRecursive(recursiveByType.getOrDefault(type, false))
                    .build());
        }
        return resources;
    }

    /**
     * Expects a JSON array of objects and keeps the "type" of entries whose "isAllowed" is boolean
     * true. For example, [{"type":"select","isAllowed":true},{"type":"drop","isAllowed":false}]
     * gives [select].
     */
    private static List<String> parseAccessTypes(String accessesJson) {
        // Null or blank input returns an empty list without parsing.
        if (accessesJson == null || accessesJson.isBlank()) {
            return List.of();
        }
        try {
            List<Map<String, Object>> accessList = MAPPER.readValue(accessesJson,
                    new TypeReference<List<Map<String, Object>>>() {});
            return accessList.stream()
                    .filter(a -> Boolean.TRUE.equals(a.get("isAllowed")))
                    .map(a -> (String) a.get("type"))
                    .filter(Objects::nonNull)
                    .toList();
        } catch (Exception e) {
            // Malformed JSON, a non-array root, or a non-string "type" all end here, because the
            // stream runs inside the try. The item then contributes no permissions, while other
            // items still do.
            LOGGER.debug("Failed to parse accesses JSON: {}", e.getMessage());
            return List.of();
        }
    }

    /**
     * Renders each condition as "type: values", using the parsed value's toString. For example,
     * {"type":"t","values":["a","b"]} gives "t: [a, b]". An entry without values gives just the
     * type, and one without a type is dropped.
     */
    private static List<String> parseConditions(String conditionsJson) {
        if (conditionsJson == null || conditionsJson.isBlank()) {
            return List.of();
        }
        try {
            List<Map<String, Object>> conditionList = MAPPER.readValue(conditionsJson,
                    new TypeReference<List<Map<String, Object>>>() {});
            return conditionList.stream()
                    .map(c -> {
                        String type = (String) c.get("type");
                        Object values = c.get("values");
                        if (type != null && values != null) {
                            return type + ": " + values;
                        }
                        return type;
                    })
                    .filter(Objects::nonNull)
                    .toList();
        } catch (Exception e) {
            // Any parse or cast failure yields an empty list for this item only.
            LOGGER.debug("Failed to parse conditions JSON: {}", e.getMessage());
            return List.of();
        }
    }
}

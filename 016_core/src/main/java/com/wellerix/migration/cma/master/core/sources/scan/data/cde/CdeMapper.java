/*
 * Turns scanned CDE entities (services, virtual clusters, Airflow jobs, resource pools and
 * resources) into flat views through static methods that hold no state. The page methods map only
 * the content and keep the source paging data. Airflow jobs need the most work. Three JSON text
 * columns become string lists, and the caller supplies the resource pools, which are nested with
 * their resources. The job's label versions are split into cluster labels and plan labels, looking
 * through Hibernate lazy proxies to find each label's real type.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeService;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeVirtualCluster;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Mapper for converting CDE entities to view DTOs.
 */
public class CdeMapper {

    /**
     * Only parseJsonList writes to this logger, at warn level, when a JSON column cannot be read.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CdeMapper.class);
    /**
     * One mapper is shared by every static call; Jackson mappers are thread-safe once configured,
     * and this one is never reconfigured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private CdeMapper() {
        // Private constructor for utility class
    }

    /**
     * Copies five fields one to one with no defaults; a null entity throws NullPointerException at
     * the first getter.
     */
    public static CdeServiceView toView(CdeService entity) {
        return CdeServiceView.builder()
                .id(entity.getId())
                .serviceId(entity.getServiceId())
                .name(entity.getName())
                .status(entity.getStatus())
                .environmentName(entity.getEnvironmentName())
                .build();
    }

    /**
     * The new page takes the mapped content, but the pageable and total come from the source, so
     * page counts stay right: the second page of size 20 out of 45 still reports 45 elements and 3
     * pages.
     */
    public static Page<CdeServiceView> toServiceViewPage(Page<CdeService> page) {
        return new PageImpl<>(
                page.getContent().stream()
                        .map(CdeMapper::toView)
                        .toList(),
                page.getPageable(),
                page.getTotalElements()
        );
    }

    public static CdeVirtualClusterView toVirtualClusterView(CdeVirtualCluster entity) {
        return CdeVirtualClusterView.builder()
                .id(entity.getId())
                .cdeServiceId(entity.getCdeServiceId())
                .vcId(entity.getVcId())
                .name(entity.getName())
                .status(entity.getStatus())
                .vcApiUrl(entity.getVcApiUrl())
                .build();
    }

    public static Page<CdeVirtualClusterView> toVirtualClusterViewPage(Page<CdeVirtualCluster> page) {
        return new PageImpl<>(
                page.getContent().stream()
                        .map(CdeMapper::toVirtualClusterView)
                        .toList(),
                page.getPageable(),
                page.getTotalElements()
        );
    }

    /**
     * Used when no resource pools are at hand; the view gets an empty pool list, not null.
     */
    public static CdeAirflowView toView(CdeAirflow entity) {
        return toView(entity, Collections.emptyList());
    }

    /**
     * Pools are not read from the entity: the caller must fetch and pass them, and null or empty
     * gives an empty list. Operators, triggers and triggeredBy are stored as JSON array text, so
     * ["a","b"] becomes a two-element list. Label proxies are loaded here, which needs an open
     * persistence session.
     */
    public static CdeAirflowView toView(CdeAirflow entity, List<CdeResourcePool> resourcePools) {
        return CdeAirflowView.builder()
                .id(entity.getId())
                .cdeVirtualClusterId(entity.getCdeVirtualClusterId())
                .name(entity.getName())
                .dagId(entity.getDagId())
                .cron(entity.getCron())
                .active(entity.getActive())
                .operators(parseJsonList(entity.getOperators()))
                .triggers(parseJsonList(entity.getTriggers()))
                .triggeredBy(parseJsonList(entity.getTriggeredBy()))
                .airflowVersion(entity.getAirflowVersion())
                .mappingStatus(entity.getMappingStatus())
                .resourcePools(toResourcePoolViews(resourcePools))
                .clusterLabels(resolveClusterLabels(entity))
                .planLabels(resolvePlanLabels(entity))
                .build();
    }

    /**
     * Keeps only the label versions whose label is a ClusterLabel; a null labelVersions collection
     * gives an empty set, and null labels are skipped.
     */
    private static Set<ClusterLabelView> resolveClusterLabels(CdeAirflow entity) {
        if (entity.getLabelVersions() == null) {
            return Collections.emptySet();
        }
        return entity.getLabelVersions().stream()
                .map(CdeAirflowLabels::getLabel)
                .filter(java.util.Objects::nonNull)
                .map(label -> {
                    // A lazy proxy is built on the association's declared class, so instanceof on
                    // the proxy itself may miss the concrete subtype. The unwrapped implementation
                    // is tested instead, and unwrapping loads the label if it was not loaded yet.
                    if (label instanceof HibernateProxy proxy) {
                        Object impl = proxy.getHibernateLazyInitializer().getImplementation();
                        if (impl instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Labels of any other kind become null here and are dropped by the next
                    // filter.
                    return null;
                })
                .filter(java.util.Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
    }

    /**
     * Same walk as resolveClusterLabels but keeping PlanLabel instances; any change to the proxy
     * handling belongs in both methods.
     */
    private static Set<PlanLabelView> resolvePlanLabels(CdeAirflow entity) {
        if (entity.getLabelVersions() == null) {
            return Collections.emptySet();
        }
        return entity.getLabelVersions().stream()
                .map(CdeAirflowLabels::getLabel)
                .filter(java.util.Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy proxy) {
                        Object impl = proxy.getHibernateLazyInitializer().getImplementation();
                        if (impl instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (label instanceof PlanLabel planLabel) {
                        return planLabel;
                    }
                    return null;
                })
                .filter(java.util.Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());
    }

    /**
     * Keeps the order of the pool list; null and empty input both give an empty list, never null.
     */
    public static List<CdeResourcePoolView> toResourcePoolViews(List<CdeResourcePool> pools) {
        if (pools == null || pools.isEmpty()) {
            return Collections.emptyList();
        }
        return pools.stream()
                .map(CdeMapper::toResourcePoolView)
                .toList();
    }

    public static CdeResourcePoolView toResourcePoolView(CdeResourcePool pool) {
        return CdeResourcePoolView.builder()
                .id(pool.getId())
                .poolName(pool.getPoolName())
                .resources(toResourceViews(pool.getResources()))
                .build();
    }

    /**
     * Resources arrive as a Set, so the list order is whatever order that set iterates in.
     */
    public static List<CdeResourceView> toResourceViews(Set<CdeResource> resources) {
        if (resources == null || resources.isEmpty()) {
            return Collections.emptyList();
        }
        return resources.stream()
                .map(CdeMapper::toResourceView)
                .toList();
    }

    public static CdeResourceView toResourceView(CdeResource resource) {
        return CdeResourceView.builder()
                .id(resource.getId())
                .name(resource.getName())
                .size(resource.getSize())
                .pathToResourceOnAgent(resource.getPathToResourceOnAgent())
                .build();
    }

    /**
     * Null or blank input returns an empty list without calling Jackson.
     */
    private static List<String> parseJsonList(String json) {
        if (json == null || json.isBlank()) {
            return Collections.emptyList();
        }
        try {
            return OBJECT_MAPPER.readValue(json, new TypeReference<List<String>>() {
            });
        } catch (JsonProcessingException e) {
            // The bad text and its stack trace are logged, and the value is then treated as empty,
            // so one malformed column does not fail the whole view.
            LOGGER.warn("Failed to parse JSON list: {}", json, e);
            return Collections.emptyList();
        }
    }

    /**
     * Uses the one-argument toView, so every job in the page carries an empty resource pool list.
     */
    public static Page<CdeAirflowView> toAirflowViewPage(Page<CdeAirflow> page) {
        return new PageImpl<>(
                page.getContent().stream()
                        .map(CdeMapper::toView)
                        .toList(),
                page.getPageable(),
                page.getTotalElements()
        );
    }
}

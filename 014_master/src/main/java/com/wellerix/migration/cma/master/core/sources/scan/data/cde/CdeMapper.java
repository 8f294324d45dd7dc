/*
 * Static mappers that turn scan-data entities for services, virtual clusters, Airflow DAGs,
 * resource pools and resources into view objects, and turn whole pages of them into pages of views
 * with the same paging metadata. An Airflow view is the most involved: three columns of JSON text
 * are parsed into string lists, the given resource pools are nested with their resources, and the
 * DAG's label links are split into cluster labels and plan labels. A label behind a Hibernate
 * proxy is unwrapped before its type is tested. Null or empty collections and unparseable JSON
 * become empty results rather than errors.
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
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class CdeMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdeMapper.class);

    /**
     * One mapper is shared by every call; it is only read from here, never reconfigured, so
     * concurrent calls can share it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Private so the class is used only through its static methods.
     */
    private CdeMapper() {
    }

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
     * Only the content is converted; the pageable and the total are passed through unchanged. For
     * example, the last page of size 20 over 45 services holds 5 views and still reports 45
     * elements.
     */
    public static Page<CdeServiceView> toServiceViewPage(Page<CdeService> page) {
        return new PageImpl<>(
                page.getContent().stream().map(CdeMapper::toView).toList(),
                page.getPageable(),
                page.getTotalElements());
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
                page.getContent().stream().map(CdeMapper::toVirtualClusterView).toList(),
                page.getPageable(),
                page.getTotalElements());
    }

    /**
     * Used by toAirflowViewPage, so Airflow views in a page never carry resource pools.
     */
    public static CdeAirflowView toView(CdeAirflow entity) {
        return toView(entity, Collections.emptyList());
    }

    /**
     * Each label link ends up in at most one of the two label sets, chosen by the label's concrete
     * type, and links to labels of any other type are dropped.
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
     * Returns an empty set when the entity has no label collection at all, instead of failing on
     * the stream.
     */
    private static Set<ClusterLabelView> resolveClusterLabels(CdeAirflow entity) {
        if (entity.getLabelVersions() == null) {
            return Collections.emptySet();
        }
        return entity.getLabelVersions().stream()
                .map(CdeAirflowLabels::getLabel)
                .filter(Objects::nonNull)
                // Unwrap Hibernate proxies to check the actual label type
                .map(label -> {
                    // A lazy proxy's own class may not reveal the concrete label subtype, so the
                    // loaded implementation is what gets tested.
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Null marks a plan label or another label type; the following filter removes
                    // it.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
    }

    /**
     * Mirrors resolveClusterLabels, keeping plan labels instead of cluster labels.
     */
    private static Set<PlanLabelView> resolvePlanLabels(CdeAirflow entity) {
        if (entity.getLabelVersions() == null) {
            return Collections.emptySet();
        }
        return entity.getLabelVersions().stream()
                .map(CdeAirflowLabels::getLabel)
                .filter(Objects::nonNull)
                // Unwrap Hibernate proxies to check the actual label type
                .map(label -> {
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (label instanceof PlanLabel planLabel) {
                        return planLabel;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());
    }

    /**
     * A null or empty list gives an empty list. Like the toList() result, that list cannot be
     * modified.
     */
    public static List<CdeResourcePoolView> toResourcePoolViews(List<CdeResourcePool> pools) {
        if (pools == null || pools.isEmpty()) {
            return Collections.emptyList();
        }
        return pools.stream().map(CdeMapper::toResourcePoolView).toList();
    }

    public static CdeResourcePoolView toResourcePoolView(CdeResourcePool pool) {
        return CdeResourcePoolView.builder()
                .id(pool.getId())
                .poolName(pool.getPoolName())
                .resources(toResourceViews(pool.getResources()))
                .build();
    }

    /**
     * Resources arrive as a set, so the order of the returned list follows the set's iteration
     * order.
     */
    public static List<CdeResourceView> toResourceViews(java.util.Set<CdeResource> resources) {
        if (resources == null || resources.isEmpty()) {
            return Collections.emptyList();
        }
        return resources.stream().map(CdeMapper::toResourceView).toList();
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
     * Parses a JSON array of strings. For example, ["extract","load"] gives a two-element list.
     * Null or blank text gives an empty list.
     */
    private static List<String> parseJsonList(String json) {
        if (json == null || json.isBlank()) {
            return Collections.emptyList();
        }
        try {
            return OBJECT_MAPPER.readValue(json, new TypeReference<List<String>>() {});
        } catch (JsonProcessingException e) {
            LOGGER.warn("Failed to parse JSON list: {}", json, e);
            return Collections.emptyList();
        }
    }

    /**
     * The method reference picks the single-argument toView(CdeAirflow) overload, so each view has
     * an empty resourcePools list.
     */
    public static Page<CdeAirflowView> toAirflowViewPage(Page<CdeAirflow> page) {
        return new PageImpl<>(
                page.getContent().stream().map(CdeMapper::toView).toList(),
                page.getPageable(),
                page.getTotalElements());
    }

}

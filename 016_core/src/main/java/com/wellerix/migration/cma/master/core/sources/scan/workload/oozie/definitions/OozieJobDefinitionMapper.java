/*
 * Turns OozieJobDefinition entities, and pages of them, into OozieJobDefinitionView objects for
 * the REST layer. The label versions of each definition are read twice: once to collect cluster
 * labels and once to collect plan labels. Each label is sorted by its runtime class, after
 * unwrapping Hibernate proxies. The plain fields are copied unchanged, and the two label sets are
 * attached to the view built with the builder.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinitionLabels;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Only static methods; the private constructor stops the class from being instantiated.
 */
public class OozieJobDefinitionMapper {
    private OozieJobDefinitionMapper() {
    }

    /**
     * Keeps the original Pageable and total element count, so a client sees the same page number,
     * size and total as the entity page; only the content is mapped.
     */
    public static Page<OozieJobDefinitionView> toOozieJobDefinitionViews(Page<OozieJobDefinition> oozieJobDefinitions) {
        return new PageImpl<>(
                oozieJobDefinitions.stream()
                        .map(OozieJobDefinitionMapper::toOozieJobDefinitionView)
                        .collect(Collectors.toList()),
                oozieJobDefinitions.getPageable(), oozieJobDefinitions.getTotalElements());
    }

    /**
     * Must run while the entity's session is open, because it walks getLabelVersions and may
     * initialise lazy label proxies.
     */
    public static OozieJobDefinitionView toOozieJobDefinitionView(OozieJobDefinition oozieJobDefinition) {
        // A proxy is an instance of HibernateProxy rather than of the label subclass, so a plain
        // instanceof check on it would never match ClusterLabel.
        Set<ClusterLabelView> clusterLabelViews = oozieJobDefinition.getLabelVersions().stream()
                .map(OozieJobDefinitionLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // Handle Hibernate proxies properly
                    if (label instanceof HibernateProxy proxy) {
                        // getImplementation loads the proxied entity if it has not been loaded
                        // yet, then returns the real object whose class can be checked.
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Labels of any other type give null here and are removed by the next filter,
                    // so each label ends up in at most one of the two sets.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
        // Same traversal as for cluster labels, but keeps only PlanLabel instances; both passes
        // read the same label versions collection.
        Set<PlanLabelView> planLabelViews = oozieJobDefinition.getLabelVersions().stream()
                .map(OozieJobDefinitionLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // Handle Hibernate proxies properly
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
        // Collected into Sets, so duplicate label views collapse according to the view classes'
        // equals, and the order is not preserved.
        return OozieJobDefinitionView.builder()
                .serverId(oozieJobDefinition.getServerId())
                .clusterId(oozieJobDefinition.getClusterId())
                .path(oozieJobDefinition.getPath())
                .type(oozieJobDefinition.getType())
                .name(oozieJobDefinition.getName())
                .runs(oozieJobDefinition.getRuns())
                .users(oozieJobDefinition.getUsers())
                .config(oozieJobDefinition.getConfig())
                .definition(oozieJobDefinition.getDefinition())
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .build();
    }
}

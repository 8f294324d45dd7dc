/*
 * Converts Oozie job definition entities, singly or as a page, into view objects. The main step
 * sorts each definition's attached labels into cluster labels and plan labels. Before checking a
 * label's type it unwraps any Hibernate lazy proxy, then hands each set to its own label mapper.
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

public class OozieJobDefinitionMapper {

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private OozieJobDefinitionMapper() {

    }

    /**
     * Maps only the page content and reuses the original pageable and total element count, so page
     * number, size and total stay as they were. A page with three of 40 rows still reports 40.
     */
    public static Page<OozieJobDefinitionView> toOozieJobDefinitionViews(Page<OozieJobDefinition> oozieJobDefinitions) {
        return new PageImpl<>(oozieJobDefinitions.stream().map(OozieJobDefinitionMapper::toOozieJobDefinitionView).collect(Collectors.toList()),
                oozieJobDefinitions.getPageable(), oozieJobDefinitions.getTotalElements());
    }

    public static OozieJobDefinitionView toOozieJobDefinitionView(OozieJobDefinition oozieJobDefinition) {
        // A lazily loaded label can be a Hibernate proxy whose class is a generated subclass of
        // the declared type, so instanceof ClusterLabel can fail on it. The proxy is unwrapped
        // with getImplementation, which may initialise it and load the entity. Null labels, and
        // labels of any other kind, become null and are filtered out. Results go into a set, so
        // views that compare equal collapse into one.
        Set<ClusterLabelView> clusterLabelViews = oozieJobDefinition.getLabelVersions()
                .stream().map(OozieJobDefinitionLabels::getLabel)
                .filter(Objects::nonNull).map(label -> {
                    if (label instanceof HibernateProxy) {
                        HibernateProxy proxy = (HibernateProxy) label;
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    return null;
                }).filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView).collect(Collectors.toSet());

        // Makes a second pass over the same label versions, with the same unwrapping, this time
        // keeping only PlanLabel instances; a label that is neither kind appears in neither set.
        Set<PlanLabelView> planLabelViews = oozieJobDefinition.getLabelVersions()
                .stream().map(OozieJobDefinitionLabels::getLabel)
                .filter(Objects::nonNull).map(label -> {
                    if (label instanceof HibernateProxy) {
                        HibernateProxy proxy = (HibernateProxy) label;
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (label instanceof PlanLabel planLabel) {
                        return planLabel;
                    }
                    return null;
                }).filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView).collect(Collectors.toSet());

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
                .planLabels(planLabelViews).build();
    }
}

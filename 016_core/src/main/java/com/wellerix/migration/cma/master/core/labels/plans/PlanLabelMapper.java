/*
 * Converts plan label entities into views. The plain view holds id, name, colour and plan id. The
 * version view is built from each label's latest version through PlanLabelVersionMapper. Page
 * overloads keep the source pageable and total count, and the list and page forms both funnel into
 * the Stream overload.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;

import java.util.List;
import java.util.stream.Stream;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class PlanLabelMapper {

    private PlanLabelMapper() {}

    public static Page<PlanLabelView> toPlanLabelViews(Page<PlanLabel> planLabelPage) {
        return new PageImpl<>(planLabelPage.stream().map(PlanLabelMapper::toPlanLabelView).toList(), planLabelPage.getPageable(), planLabelPage.getTotalElements());
    }

    public static PlanLabelView toPlanLabelView(PlanLabel planLabel) {
        return new PlanLabelView(planLabel.getId(), planLabel.getName(), planLabel.getColor(), planLabel.getPlanId());
    }

    /**
     * Unwraps a Label, which may be a Hibernate lazy proxy, into a PlanLabel. It returns null for
     * null input or for any other Label subtype.
     */
    public static PlanLabel toPlanLabelVersion(Label label) {
        if (label instanceof HibernateProxy hibernateProxy) {
            if (hibernateProxy.getHibernateLazyInitializer().getImplementation() instanceof PlanLabel planLabel) {
                return planLabel;
            }
        } else if (label instanceof PlanLabel planLabel) {
            return planLabel;
        }
        return null;
    }

    public static Page<PlanLabelVersionView> toPlanLabelVersionViews(Page<PlanLabel> planLabelPage) {
        // Only the current page's content is converted; paging metadata is copied unchanged.
        return new PageImpl<>(
                toPlanLabelVersionViews(planLabelPage.stream()),
                planLabelPage.getPageable(), planLabelPage.getTotalElements());
    }

    public static List<PlanLabelVersionView> toPlanLabelVersionViews(List<PlanLabel> planLabels) {
        return toPlanLabelVersionViews(planLabels.stream());
    }

    public static List<PlanLabelVersionView> toPlanLabelVersionViews(Stream<PlanLabel> planLabelVersions) {
        // The stream is consumed once. Unlike the collection overloads in the cluster mapper, null
        // latest versions are not filtered out before the version view is built.
        return planLabelVersions
                .map(Label::getLatestVersion)
                .map(PlanLabelVersionMapper::toPlanLabelVersion)
                .map(PlanLabelVersionMapper::toPlanLabelVersionView).toList();
    }

    public static PlanLabelVersionView toPlanLabelVersionView(PlanLabel planLabel) {
        return PlanLabelVersionMapper.toPlanLabelVersionView(PlanLabelVersionMapper.toPlanLabelVersion(planLabel.getLatestVersion()));
    }
}

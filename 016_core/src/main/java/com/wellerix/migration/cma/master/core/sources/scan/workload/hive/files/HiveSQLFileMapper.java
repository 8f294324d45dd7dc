/*
 * Converts persisted Hive SQL file entities into view objects, either one at a time or as a whole
 * page. For each file, its label associations are split into cluster labels and plan labels.
 * Hibernate proxies are unwrapped first so that the concrete label subtype can be tested. The
 * statement count ignores blank statements. Two flags report whether the file's referenced tables
 * are fully resolved, or only partly resolved, to a database and table name.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFileLabels;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Holds only static methods and keeps no state, so it can be called from anywhere without an
 * instance.
 */
public class HiveSQLFileMapper {

    /**
     * Only the content is converted, one element at a time through toHiveSQLFileView. The source
     * page's Pageable and total element count are passed on unchanged, so paging metadata such as
     * page number and total pages stays the same as in the source page.
     */
    public static Page<HiveSQLFileView> toHiveSQLFileViews(final Page<HiveSQLFile> hiveSQLFiles) {

        return new PageImpl<>(hiveSQLFiles.stream()
                .map(HiveSQLFileMapper::toHiveSQLFileView)
                .collect(Collectors.toList()),
                hiveSQLFiles.getPageable(),
                hiveSQLFiles.getTotalElements());
    }

    public static HiveSQLFileView toHiveSQLFileView(final HiveSQLFile hiveSQLFile) {

        // Associations with a null label are dropped. A lazily loaded label can arrive as a
        // Hibernate proxy, which subclasses the declared label type rather than ClusterLabel, so
        // an instanceof test on the proxy itself would fail. The proxy's implementation is
        // fetched, which initializes it, and that object is tested instead. Anything that is not a
        // ClusterLabel becomes null and is filtered out before mapping to a view.
        final Set<ClusterLabelView> clusterLabelViews = hiveSQLFile.getLabelVersions().stream()
                .map(HiveSQLFileLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy) {
                        Object target = ((HibernateProxy) label).getHibernateLazyInitializer().getImplementation();
                        if (target instanceof ClusterLabel) {
                            return (ClusterLabel) target;
                        }
                    } else if (label instanceof ClusterLabel) {
                        return (ClusterLabel) label;
                    }
                    return null;
                })
                .filter(Objects::nonNull).map(LabelMapper::toClusterLabelView).collect(Collectors.toSet());

        // Same pass over the same associations, but only PlanLabel instances are kept here. A
        // label of any other type therefore appears in neither set.
        final Set<PlanLabelView> planLabelViews = hiveSQLFile.getLabelVersions().stream()
                .map(HiveSQLFileLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy) {
                        Object target = ((HibernateProxy) label).getHibernateLazyInitializer().getImplementation();
                        if (target instanceof PlanLabel) {
                            return (PlanLabel) target;
                        }
                    } else if (label instanceof PlanLabel) {
                        return (PlanLabel) label;
                    }
                    return null;
                })
                .filter(Objects::nonNull).map(PlanLabelMapper::toPlanLabelView).collect(Collectors.toSet());

        // The total counts only statements with non-blank text: statements with texts "select 1",
        // "  " and null give 2, and a null statement list gives 0. The flags use anyMatch over the
        // file's tables. Tables ("db","t") and ("","t") set both flags true, while a file with no
        // tables sets both false.
        return HiveSQLFileView.builder()
                .serverId(hiveSQLFile.getServerId())
                .clusterId(hiveSQLFile.getClusterId())
                .path(hiveSQLFile.getPath())
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .total(hiveSQLFile.getHiveStatements() != null
                        ? hiveSQLFile.getHiveStatements().stream()
                                .filter(statement -> StringUtils.isNotBlank(statement.getStatement())).toList().size()
                        : 0L)
                .containsRecognizedDbsAndTables(
                        hiveSQLFile.getHiveSqlFileTables().stream().anyMatch(
                                table -> !table.getDatabaseName().isEmpty() && !table.getTableName().isEmpty()))
                .containsNotRecognizedDbsAndTables(
                        hiveSQLFile.getHiveSqlFileTables().stream().anyMatch(
                                table -> table.getDatabaseName().isEmpty() || table.getTableName().isEmpty()))
                .build();
    }

}

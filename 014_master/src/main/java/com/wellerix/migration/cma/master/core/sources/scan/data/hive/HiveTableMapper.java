/*
 * Converts HiveTable entities into HiveTableView objects, either one at a time or for a whole
 * page. The table's label versions are split into cluster labels and plan labels. Hibernate
 * proxies are unwrapped first so that the real label subtype can be tested. The remaining fields
 * are copied directly or passed to the policy and table-map mappers.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableLabels;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.metadata.mapping.HiveTableMapMapper;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyMapper;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Holds only static methods; the private constructor stops instances from being created.
 */
public class HiveTableMapper {

    private HiveTableMapper() {
    }

    /**
     * Only the current page's content is mapped; the pageable and total count are passed through,
     * so page 2 of size 20 out of 95 rows still reports 95 elements and 5 pages.
     */
    public static Page<HiveTableView> toHiveTableViews(final Page<HiveTable> hiveTables) {
        return new PageImpl<>(hiveTables.stream()
                .map(HiveTableMapper::toHiveTableView)
                .toList(),
                hiveTables.getPageable(),
                hiveTables.getTotalElements());
    }

    public static HiveTableView toHiveTableView(final HiveTable hiveTable) {
        // A lazily loaded label can be a proxy subclass of the declared label type rather than of
        // ClusterLabel, so testing the proxy with instanceof would fail; getImplementation
        // initialises it and returns the real entity to test instead.
        final Set<ClusterLabelView> clusterLabelViews = hiveTable.getLabelVersions().stream()
                .map(HiveTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();

                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel) {
                        return (ClusterLabel) label;
                    }
                    // Labels of any other type, and proxies that wrap them, become null and are
                    // removed by the next filter.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
        // Repeats the same unwrapping for plan labels; with the pass above, each label version is
        // read twice, once for each target type.
        final Set<PlanLabelView> planLabelViews = hiveTable.getLabelVersions().stream()
                .map(HiveTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();

                        if (implementation instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (label instanceof PlanLabel) {
                        return (PlanLabel) label;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());
        // When a table has no database, the view's name and database location are both null
        // instead of throwing.
        final String dbName = hiveTable.getHiveDatabase() != null ? hiveTable.getHiveDatabase().getName() : null;
        final String dbLocationUri = hiveTable.getHiveDatabase() != null ? hiveTable.getHiveDatabase().getLocationUri() : null;
        return HiveTableView.builder()
                .id(hiveTable.getId())
                .serverId(hiveTable.getClusterId().getServerId())
                .clusterId(hiveTable.getClusterId().getClusterId())
                .name(dbName)
                .tableName(hiveTable.getTblName())
                .isPartitioned(hiveTable.getIsPartitioned())
                .primaryKeyName(hiveTable.getPkeyName())
                .partitionCount(hiveTable.getPartitionCount())
                .tableType(hiveTable.getTblType())
                .dbLocationUri(dbLocationUri)
                .locationUri(hiveTable.getLocationUri())
                .sreCode(hiveTable.getSreCodes())
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .policies(RMPolicyMapper.toRMPolicyViews(hiveTable.getRmPolicies()))
                .tableSize(hiveTable.getTblSize())
                .tableFormat(hiveTable.getTblFormat())
                .transactional(hiveTable.getTransactional())
                .serdeLibrary(hiveTable.getSerdeLibrary())
                .owner(hiveTable.getOwner())
                .ownerType(hiveTable.getOwnerType())
                .tableStatus(hiveTable.getTableStatus())
                .mappingStatus(hiveTable.getMappingStatus())
                .mappedTables(HiveTableMapMapper.toHiveTableMapViews(hiveTable.getMappedTables()))
                .build();
    }
}

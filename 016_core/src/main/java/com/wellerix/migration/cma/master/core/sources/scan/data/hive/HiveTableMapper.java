/*
 * Maps HiveTable entities to HiveTableView objects, either one at a time or a whole page. A
 * table's label versions are scanned twice, once for cluster labels and once for plan labels.
 * Before the type test, each Hibernate proxy is unwrapped, and each match is then converted by the
 * matching label mapper. Database name and location are read from the table's database, which may
 * be absent. Retention policies and mapped tables are handed to their own mappers.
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
 * Mapper for Hive Table Domain Entities.
 *
 */
public class HiveTableMapper {

    /**
     * The class holds only static methods, so the private constructor stops anyone from creating
     * an instance.
     */
    private HiveTableMapper() {}

    /**
     * Only the page content is mapped; the pageable and the total element count are reused so that
     * paging metadata matches the source page.
     */
    public static Page<HiveTableView> toHiveTableViews(Page<HiveTable> hiveTables) {
        return new PageImpl<>(hiveTables.stream()
                .map(HiveTableMapper::toHiveTableView)
                .toList(), hiveTables.getPageable(), hiveTables.getTotalElements());
    }

    public static HiveTableView toHiveTableView(HiveTable hiveTable) {
        // Null labels are dropped before the type test. The results go into a Set, so two labels
        // whose views are equal show up once.
        Set<ClusterLabelView> clusterLabelViews = hiveTable.getLabelVersions().stream()
                .map(HiveTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(l -> {
                    // A lazy proxy is a subclass of the declared label type, not of ClusterLabel,
                    // so testing the proxy would fail; the real implementation is fetched (loading
                    // it if needed) and tested instead.
                    if (l instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (l instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Labels of another kind, such as plan labels, become null here and are
                    // removed by the next filter.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());

        // Same walk as above, but this one keeps only PlanLabel instances; for example, a table
        // with one cluster label and two plan labels yields sets of one and two.
        Set<PlanLabelView> planLabelViews = hiveTable.getLabelVersions().stream()
                .map(HiveTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(l -> {
                    if (l instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (l instanceof PlanLabel planLabel) {
                        return planLabel;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());

        // Without a database, both the name and the location URI are null instead of throwing.
        String dbName = hiveTable.getHiveDatabase() != null ? hiveTable.getHiveDatabase().getName() : null;
        String dbLocationUri = hiveTable.getHiveDatabase() != null ? hiveTable.getHiveDatabase().getLocationUri() : null;

        // The table's cluster key is read without a null check, so it must be set. The view's name
        // field holds the database name; the table name goes into tableName.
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

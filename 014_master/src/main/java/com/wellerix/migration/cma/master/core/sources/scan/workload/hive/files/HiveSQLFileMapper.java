/*
 * Converts HiveSQLFile entities into HiveSQLFileView objects, either one at a time or for a whole
 * page. A file's attached labels are split into cluster-label and plan-label views. Hibernate
 * proxies are unwrapped so the subtype check sees the loaded implementation and not the proxy
 * class. Statement and table data are reduced to a count and two flags.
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

public class HiveSQLFileMapper {

   /**
    * Only the page content is mapped. The original pageable and total element count are kept, so
    * paging metadata matches the entity page.
    */
   public static Page<HiveSQLFileView> toHiveSQLFileViews(Page<HiveSQLFile> hiveSQLFiles) {
      return new PageImpl<>(hiveSQLFiles
            .stream()
            .map(HiveSQLFileMapper::toHiveSQLFileView)
            .collect(Collectors.toList()), hiveSQLFiles.getPageable(), hiveSQLFiles.getTotalElements());
   }

   public static HiveSQLFileView toHiveSQLFileView(HiveSQLFile hiveSQLFile) {
      Set<ClusterLabelView> clusterLabelViews = hiveSQLFile.getLabelVersions().stream()
            .map(HiveSQLFileLabels::getLabel)
            .filter(Objects::nonNull)
            .map(label -> {
               // A lazily loaded label arrives as a proxy whose class is not ClusterLabel.
               // getImplementation loads the real object, which needs the loading session to still
               // be open.
               if (label instanceof HibernateProxy proxy) {
                  Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                  if (implementation instanceof ClusterLabel clusterLabel) {
                     return clusterLabel;
                  }
               } else if (label instanceof ClusterLabel clusterLabel) {
                  return clusterLabel;
               }
               // Labels of any other type become null and are dropped by the following filter.
               return null;
            })
            .filter(Objects::nonNull)
            .map(LabelMapper::toClusterLabelView)
            .collect(Collectors.toSet());

      // The same labels are walked a second time, keeping only plan labels. A label of neither
      // type ends up in neither set.
      Set<PlanLabelView> planLabelViews = hiveSQLFile.getLabelVersions().stream()
            .map(HiveSQLFileLabels::getLabel)
            .filter(Objects::nonNull)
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

      return HiveSQLFileView.builder()
            .serverId(hiveSQLFile.getServerId())
            .clusterId(hiveSQLFile.getClusterId())
            .path(hiveSQLFile.getPath())
            .clusterLabels(clusterLabelViews)
            .planLabels(planLabelViews)
            .total(hiveSQLFile.getHiveStatements() != null ? hiveSQLFile.getHiveStatements().stream().filter(
                  hiveStatement -> StringUtils.isNotBlank(hiveStatement.getStatement())
            ).toList().size() : 0L)
            .containsRecognizedDbsAndTables(hiveSQLFile.getHiveSqlFileTables().stream().anyMatch(
                  hiveSqlFileTable -> !hiveSqlFileTable.getDatabaseName().isEmpty()
                                      && !hiveSqlFileTable.getTableName().isEmpty()
            ))
            .containsNotRecognizedDbsAndTables(hiveSQLFile.getHiveSqlFileTables().stream().anyMatch(
                  hiveSqlFileTable -> hiveSqlFileTable.getDatabaseName().isEmpty()
                                      || hiveSqlFileTable.getTableName().isEmpty()
            ))
            .build();
   }
}

package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Mapper utility class for converting PlanLabelVersion entities to PlanLabelVersionView DTOs.
 * This class is not meant to be instantiated or extended.
 */
public class PlanLabelVersionMapper {

  // To prevent instantiation and inheritance
  private PlanLabelVersionMapper() {
  }

  /**
   * Converts Page of PlanLabelVersion entities to Page of PlanLabelVersionView DTOs
   * @param planLabelVersions Source entities
   * @return Page of PlanLabelVersionView DTOs
   */
  public static Page<PlanLabelVersionView> toPlanLabelVersionViews(Page<PlanLabelVersion> planLabelVersions) {
    // Keeps the source page's pageable and total count, so paging metadata is unchanged and only
    // the content is mapped.
    return new PageImpl<>(toPlanLabelVersionViews(planLabelVersions.stream()),
            planLabelVersions.getPageable(),
            planLabelVersions.getTotalElements());
  }

  /**
   * Converts Stream of PlanLabelVersion entities to List of PlanLabelVersionView DTOs
   * @param planLabelVersion Source entities
   * @return List of PlanLabelVersionView DTOs
   */
  public static List<PlanLabelVersionView> toPlanLabelVersionViews(Stream<PlanLabelVersion> planLabelVersion) {
    // One element that is not a PlanLabelVersion fails the whole list with ApiException.
    return planLabelVersion.map(PlanLabelVersionMapper::toPlanLabelVersion)
            .map(PlanLabelVersionMapper::toPlanLabelVersionView)
            .toList();
  }

  /**
   * Converts/un-proxies LabelVersion to PlanLabelVersion
   * @param labelVersion Source label version, possibly a HibernateProxy
   * @return PlanLabelVersion, or null if it is not one
   */
  public static PlanLabelVersion toPlanLabelVersion(LabelVersion labelVersion) {
    // getImplementation initializes the proxy if needed, which requires an open Hibernate session.
    if (labelVersion instanceof HibernateProxy proxy) {
      if (proxy.getHibernateLazyInitializer().getImplementation() instanceof PlanLabelVersion planLabelVersion) {
        return planLabelVersion;
      }
    } else if (labelVersion instanceof PlanLabelVersion planLabelVersion) {
      return planLabelVersion;
    }

    // Null input and any other LabelVersion subtype end here. toPlanLabelVersionView then turns
    // the null into ApiException.
    return null;
  }

  /**
   * Converts a PlanLabelVersion entity to PlanLabelVersionView DTO
   * @param labelVersion Source entity
   * @return PlanLabelVersionView DTO
   */
  public static PlanLabelVersionView toPlanLabelVersionView(PlanLabelVersion labelVersion) {
    if (labelVersion == null) {
      throw new ApiException("PlanLabelVersion must not be null");
    }

    // Lazy loaded assets IDs as list of IDs
    List<Long> hdfsLocationIds = Optional.ofNullable(labelVersion.getHdfsLocations())
            .orElse(Collections.emptySet())
            .stream()
            .map(BaseLocation::getId)
            .toList();

    // A null collection maps to an empty list. Reading a collection can load it lazily, so this
    // also needs an open session.
    List<Long> ozoneLocationIds = Optional.ofNullable(labelVersion.getOzoneLocations())
            .orElse(Collections.emptySet())
            .stream()
            .map(BaseLocation::getId)
            .toList();

    List<Long> hiveTableIds = Optional.ofNullable(labelVersion.getHiveTables())
            .orElse(Collections.emptySet())
            .stream()
            .map(HiveTable::getId)
            .toList();

    List<Long> hbaseTableIds = Optional.ofNullable(labelVersion.getHBaseTables())
            .orElse(Collections.emptySet())
            .stream()
            .map(HBaseTable::getId)
            .toList();

    // File-based workloads are identified by path, not by id.
    List<String> hiveSqlFilePaths = Optional.ofNullable(labelVersion.getHiveSQLFiles())
            .orElse(Collections.emptySet())
            .stream()
            .map(HiveSQLFile::getPath)
            .toList();

    List<String> oozieJobDefinitionPaths = Optional.ofNullable(labelVersion.getOozieJobDefinitions())
            .orElse(Collections.emptySet())
            .stream()
            .map(OozieJobDefinition::getPath)
            .toList();

    // Spark executions are keyed by their execution id string.
    List<String> sparkAppExecutionIds = Optional.ofNullable(labelVersion.getSparkAppExecutions())
            .orElse(Collections.emptySet())
            .stream()
            .map(SparkAppExecution::getExecutionId)
            .toList();

    List<Long> cdeAirflowIds = Optional.ofNullable(labelVersion.getCdeAirflows())
        .orElse(Collections.emptySet())
        .stream()
        .map(CdeAirflow::getId)
        .toList();

    // Ranger policies are not fetch-joined by findByExecutionId, so they load lazily here for that
    // query's results.
    List<Long> rangerPolicyIds = Optional.ofNullable(labelVersion.getRangerPolicies())
            .orElse(Collections.emptySet())
            .stream()
            .map(RangerPolicy::getId)
            .toList();

    // Get label information - get the label from the version
    Label label = labelVersion.getLabel();

    // Build and return the DTO
    return PlanLabelVersionView.builder()
            .id(labelVersion.getLabelId())
            .version(labelVersion.getLabelVersionNo())
            .name(label.getName())
            .color(label.getColor())
            .planId(labelVersion.getPlanId())
            .hdfsLocationIds(hdfsLocationIds)
            .ozoneLocationIds(ozoneLocationIds)
            .hiveTableIds(hiveTableIds)
            .hbaseTableIds(hbaseTableIds)
            .hiveSQLFiles(hiveSqlFilePaths)
            .oozieJobDefinitionPaths(oozieJobDefinitionPaths)
            .sparkExecutionIds(sparkAppExecutionIds)
            .cdeAirflowIds(cdeAirflowIds)
            .rangerPolicyIds(rangerPolicyIds)
            .checkResult(Collections.emptyList())
            .build();
  }
}

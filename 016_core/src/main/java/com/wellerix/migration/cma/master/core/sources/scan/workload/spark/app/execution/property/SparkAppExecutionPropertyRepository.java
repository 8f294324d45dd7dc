/*
 * Spring Data JPA repository for Spark execution properties, keyed by their composite key. It
 * selects properties through a transition's plan version, by server, cluster and execution ids, or
 * by whether the referenced location has been resolved. Spring generates the two methods that have
 * no query from their names.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.property;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionPropertyPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SparkAppExecutionPropertyRepository extends JpaRepository<SparkAppExecutionProperty, SparkAppExecutionPropertyPK> {
  /**
   * Links the transition to plan properties through both planId and planVersionNo. A null
   * locationType makes the ON condition true, so all location types are returned. Distinct
   * collapses duplicate rows produced by the joins.
   */
  @Query("     SELECT distinct sp FROM Transition t\n" +
      "        inner join PlanSparkAppExecutionProperty psaep on t.planId = psaep.planId and t.planVersionNo = psaep.planVersionNo\n" +
      "        inner join psaep.sparkAppExecutionProperty sp on (:locationType IS NULL OR sp.locationType = :locationType)\n" +
      "     WHERE t.id = :transitionId\n")
  List<SparkAppExecutionProperty> search(@Param("transitionId")Long transitionId,
                                         @Param("locationType") SparkAppLocationType locationType);

  /**
   * The inner join on labelVersions keeps only properties whose execution has at least one label
   * version. An execution with several label versions yields one row per version, and distinct
   * merges them.
   */
  @Query("    SELECT distinct saep FROM Transition t\n" +
      "        inner join PlanSparkAppExecutionProperty psaep on t.planId = psaep.planId and t.planVersionNo = psaep.planVersionNo\n" +
      "        inner join psaep.sparkAppExecutionProperty saep\n" +
      "        inner join saep.sparkAppExecution sae\n" +
      "        inner join sae.labelVersions lv\n" +
      "    WHERE t.id = :transitionId\n")
  List<SparkAppExecutionProperty> searchLabeledForTransition(@Param("transitionId")Long transitionId);

  List<SparkAppExecutionProperty> findAllByServerIdAndClusterIdAndExecutionIdIsIn(Long serverId, String clusterId, List<String> executionIds);

  List<SparkAppExecutionProperty> findAllByServerIdAndClusterId(Long serverId, String clusterId);

  /**
   * Returning a Set merges duplicates by entity equality, and the property name must match
   * exactly.
   */
  @Query("    SELECT sp FROM SparkAppExecutionProperty sp WHERE sp.serverId = :serverId\n" +
      "      AND sp.clusterId = :clusterId AND sp.propertyName = :propertyName AND sp.executionId IN :executionIds\n")
  Set<SparkAppExecutionProperty> findPropertyBy(@Param("serverId") Long serverId,
                                                @Param("clusterId") String clusterId,
                                                @Param("propertyName") String propertyName,
                                                @Param("executionIds") Set<String> executionIds);

  @Query("SELECT sp FROM SparkAppExecutionProperty sp\n" +
      "    join fetch sp.sparkAppExecution\n" +
      "  WHERE sp.serverId = :serverId AND sp.clusterId = :clusterId\n" +
      "    AND (\n" +
      "      (sp.locationType = com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType.HDFS\n" +
      "        AND NOT EXISTS (\n" +
      "          SELECT 1 FROM HdfsLocation h\n" +
      "          WHERE h.clusterId.serverId = sp.serverId\n" +
      "            AND h.clusterId.clusterId = sp.clusterId\n" +
      "            AND h.path = REPLACE(cast(sp.propertyValue as string), 'hdfs://', '')\n" +
      "        ))\n" +
      "      OR\n" +
      "      (sp.locationType = com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType.NODE\n" +
      "        AND NOT EXISTS (\n" +
      "          SELECT 1 FROM NodeLocation n\n" +
      "          WHERE n.clusterId.serverId = sp.serverId\n" +
      "            AND n.clusterId.clusterId = sp.clusterId\n" +
      "            AND n.path = REPLACE(cast(sp.propertyValue as string), 'file:', '')\n" +
      "        ))\n" +
      "      OR\n" +
      "      (sp.locationType = com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType.OZONE\n" +
      "        AND NOT EXISTS (\n" +
      "          SELECT 1 FROM OzoneLocation o\n" +
      "          WHERE o.clusterId.serverId = sp.serverId\n" +
      "            AND o.clusterId.clusterId = sp.clusterId\n" +
      "            AND (o.path = REPLACE(cast(sp.propertyValue as string), 'ofs://', '') OR o.path = REPLACE(cast(sp.propertyValue as string), 'o3fs://', ''))\n" +
      "        ))\n" +
      "    )\n")
  Stream<SparkAppExecutionProperty> findAllPropertiesWhereLocationNotExist(@Param("serverId") Long serverId,
                                                                            @Param("clusterId") String clusterId);

  /**
   * Returns properties that have a location type but no location id yet, with the execution loaded
   * the same way. As with the query above, Spring Data requires the returned stream to be read
   * inside a transaction and closed afterwards.
   */
  @Query("SELECT sp FROM SparkAppExecutionProperty sp\n" +
      "    join fetch sp.sparkAppExecution\n" +
      "WHERE sp.serverId = :serverId and sp.clusterId = :clusterId and sp.locationType is not null and sp.locationId is null\n")
  Stream<SparkAppExecutionProperty> findAllWhereLocationIdIsNotSet(@Param("serverId") Long serverId,
                                                                              @Param("clusterId") String clusterId);
}

/*
 * Converts Spark application execution properties into dependent-file views, keeping only
 * properties whose location type is HDFS and attaching the id of the matching HDFS location when
 * one exists. The map overload applies the list overload to each entry. The list overload filters
 * and then applies the single-property conversion to each remaining property. Every level receives
 * the same path-to-location map and only reads from it.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.dependent_file;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SparkAppDependentFileMapper {

  private SparkAppDependentFileMapper() {}

  public static Map<String, List<SparkAppDependentFileView>> toSparkAppDependentHdfsFilesView(Map<String, List<SparkAppExecutionProperty>> sparkAppExecutionPropertyMap,
                                                                                              Map<String /* path */, HdfsLocation> hdfsLocationMap) {
    // Each input key is kept unchanged and maps to its own converted list, so key collisions
    // cannot occur in toMap.
    return sparkAppExecutionPropertyMap.entrySet()
        .stream()
        .collect(Collectors.toMap(Map.Entry::getKey, entry-> toSparkAppDependentHdfsFilesView(entry.getValue(), hdfsLocationMap)));
  }

  public static List<SparkAppDependentFileView> toSparkAppDependentHdfsFilesView(List<SparkAppExecutionProperty> sparkAppExecutionProperties,
                                                                                 Map<String /* path */, HdfsLocation> hdfsLocationMap) {
    // Properties of any other location type are dropped, so the result can be shorter than the
    // input or empty.
    return sparkAppExecutionProperties.stream()
        .filter(v -> SparkAppLocationType.HDFS.equals(v.getLocationType()))
        .map(v -> toSparkAppDependentHdfsFileView(v, hdfsLocationMap))
        .collect(Collectors.toList());
  }

  public static SparkAppDependentFileView toSparkAppDependentHdfsFileView(SparkAppExecutionProperty sparkAppExecutionProperty,
                                                                          Map<String /* path */, HdfsLocation> hdfsLocationMap) {
    String propertyValue = sparkAppExecutionProperty.getPropertyValue();
    // The location lookup uses this prefix-free path taken from the property's file location,
    // while dependentPath below keeps the raw property value as given.
    String dependentFileNoPrefix = SparkAppExecutionUtil.getPropertyValueAsFileLocation(sparkAppExecutionProperty).getPathNoPrefix();
    return SparkAppDependentFileView.builder()
        .dependentPath(propertyValue)
        .dependencyType(sparkAppExecutionProperty.getPropertyName())
        .sparkUser(sparkAppExecutionProperty.getSparkUser())
        .fsLocationId(hdfsLocationMap.containsKey(dependentFileNoPrefix) ? hdfsLocationMap.get(dependentFileNoPrefix).getId() : null)
        .build();
  }
}

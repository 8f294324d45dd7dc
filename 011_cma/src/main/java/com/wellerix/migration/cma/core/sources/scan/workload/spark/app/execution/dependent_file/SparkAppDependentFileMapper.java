/*
 * Turns the Spark execution properties that point at HDFS into flat dependent-file views, grouped
 * under the same keys as the input map. The grouped method maps each list through the list method.
 * The list method keeps only HDFS-typed properties and converts each with the single-property
 * method. That method links each file to an HDFS location by looking up its prefix-less path in
 * the supplied map.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.dependent_file;

import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SparkAppDependentFileMapper {
    /**
     * Keys are copied unchanged, so the result has exactly the input's keys. A key whose
     * properties include no HDFS entries maps to an empty list rather than being dropped.
     */
    public static Map<String, List<SparkAppDependentFileView>> toSparkAppDependentHdfsFilesView(Map<String, List<SparkAppExecutionProperty>> sparkAppExecutionPropertyMap, Map<String, HdfsLocation> hdfsLocationMap) {
        return sparkAppExecutionPropertyMap.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> toSparkAppDependentHdfsFilesView(entry.getValue(), hdfsLocationMap)));
    }

    public static List<SparkAppDependentFileView> toSparkAppDependentHdfsFilesView(List<SparkAppExecutionProperty> sparkAppExecutionProperties, Map<String, HdfsLocation> hdfsLocationMap) {
        return sparkAppExecutionProperties.stream()
            .filter(v -> SparkAppLocationType.HDFS.equals(v.getLocationType()))
            .map(v -> toSparkAppDependentHdfsFileView(v, hdfsLocationMap))
            .collect(Collectors.toList());
    }

    public static SparkAppDependentFileView toSparkAppDependentHdfsFileView(SparkAppExecutionProperty sparkAppExecutionProperty, Map<String, HdfsLocation> hdfsLocationMap) {
        String propertyValue = sparkAppExecutionProperty.getPropertyValue();

        // The lookup key is the path without its prefix, while dependentPath below keeps the raw
        // property value, so the two can differ.
        String dependentFileNoPrefix = SparkAppExecutionUtil.getPropertyValueAsFileLocation(sparkAppExecutionProperty).getPathNoPrefix();
        // hdfsLocationId stays null when the prefix-less path has no entry in hdfsLocationMap.
        return SparkAppDependentFileView.builder()
            .dependentPath(propertyValue)
            .dependencyType(sparkAppExecutionProperty.getPropertyName())
            .sparkUser(sparkAppExecutionProperty.getSparkUser())
            .hdfsLocationId(hdfsLocationMap.containsKey(dependentFileNoPrefix) ? hdfsLocationMap.get(dependentFileNoPrefix).getId() : null)
            .build();
    }
}

/*
 * REST resource that serves Spark app executions for one source, and the HDFS files they depend
 * on. Each handler loads execution rows or properties through a service. It then collects the HDFS
 * paths those rows point to and fetches the matching HDFS locations in a single batch. Finally it
 * hands the rows and a path-to-location map to a mapper that builds the response.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.scan.data.hdfs.HdfsLocationService;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.dependent_file.SparkAppDependentFileMapper;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.property.SparkAppExecutionPropertyService;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SparkAppExecutionResource {

    /**
     * Both handlers read this field, so it must be set before either is called.
     */
    @Setter
    private SourcePK sourceId;

    private final SparkAppExecutionService sparkAppExecutionService;
    private final SparkAppExecutionPropertyService sparkAppExecutionPropertyService;
    private final HdfsLocationService hdfsLocationService;

    public SparkAppExecutionResource(SparkAppExecutionService sparkAppExecutionService, SparkAppExecutionPropertyService sparkAppExecutionPropertyService, HdfsLocationService hdfsLocationService) {
        this.sparkAppExecutionService = sparkAppExecutionService;
        this.hdfsLocationService = hdfsLocationService;
        this.sparkAppExecutionPropertyService = sparkAppExecutionPropertyService;
    }

    /**
     * Defaults to page 0 with 50 rows; a missing keyword is passed on as null. A transitionId
     * switches to the transition search in the service.
     */
    @GET
    @Transactional
    public Response getSparkAppExecutions(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                          @QueryParam("pageSize") Optional<Integer> pageSize,
                                          @QueryParam("keyword") Optional<String> keyword,
                                          @QueryParam("label") List<String> labels,
                                          @QueryParam("transitionId") Long transitionId) {
        final Page<SparkAppExecution> page = sparkAppExecutionService.getSparkAppExecutions(sourceId, pageNumber.orElse(0), pageSize.orElse(50), labels, keyword.orElse(null), transitionId);
        // Gathers the distinct HDFS dependent-file paths of the current page only, without their
        // prefix, so the location lookup matches the paths the mapper will ask for.
        List<String> dependentFileList = page.stream()
                .filter(df -> CollectionUtils.isNotEmpty(df.getSparkAppExecutionProperties()))
                .flatMap(sparkAppExecution -> sparkAppExecution.getSparkAppExecutionProperties().stream()).distinct()
                .filter(df -> SparkAppLocationType.HDFS.equals(df.getLocationType()))
                .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
                .distinct()
                .collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException if the HDFS service returns two locations
        // with the same path.
        final Map<String, HdfsLocation> hdfsLocationMap = hdfsLocationService.collectHdfsLocationsByPaths(sourceId, dependentFileList)
                .stream().collect(Collectors.toMap(HdfsLocation::getPath, item -> item));
        return Response.status(Response.Status.OK)
                .entity(SparkAppExecutionMapper.toSparkAppExecutionViews(page, hdfsLocationMap))
                .build();
    }

    /**
     * Takes repeated executionIds query parameters and returns each execution's dependent HDFS
     * files.
     */
    @GET
    @Path("/dependent-files")
    @Transactional
    public Response getSparkDependentFile(@QueryParam("executionIds") List<String> executionIds) {
        final List<SparkAppExecutionProperty> sparkAppExecutionProperties = sparkAppExecutionPropertyService.search(sourceId, executionIds);
        // The Set removes paths shared by several executions before the HDFS lookup.
        final Set<String> dependentFileSet = sparkAppExecutionProperties.stream()
                .filter(df -> SparkAppLocationType.HDFS.equals(df.getLocationType()))
                .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
                .collect(Collectors.toSet());
        // Same keying as the list endpoint, so a duplicate path from the HDFS service also makes
        // this throw.
        final Map<String, HdfsLocation> hdfsLocationMap = hdfsLocationService.collectHdfsLocationsByPaths(sourceId, new ArrayList<>(dependentFileSet))
                .stream().collect(Collectors.toMap(HdfsLocation::getPath, item -> item));
        // Groups all properties, HDFS or not, by execution ID; the mapper chooses what to render
        // from each group.
        final Map<String, List<SparkAppExecutionProperty>> sparkAppDependentMap = sparkAppExecutionProperties.stream()
                .collect(Collectors.groupingBy(SparkAppExecutionProperty::getExecutionId
                ));
        return Response.ok().entity(SparkAppDependentFileMapper.toSparkAppDependentHdfsFilesView(sparkAppDependentMap, hdfsLocationMap)).build();
    }


}

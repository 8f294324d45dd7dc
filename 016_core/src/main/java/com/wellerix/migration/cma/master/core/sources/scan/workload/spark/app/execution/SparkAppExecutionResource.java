/*
 * REST resource that lists Spark application executions of the current managed cluster and their
 * HDFS dependent files. Both endpoints follow the same steps: load executions or their properties,
 * gather the distinct HDFS paths of the dependent files, fetch the matching HDFS locations in one
 * call, index them by path, and hand that map to a mapper that builds the response. The managed
 * cluster id is not a constructor argument and is supplied through the generated setter; every
 * endpoint reads it, so it must be set before a request is handled.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.dependent_file.SparkAppDependentFileMapper;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.property.SparkAppExecutionPropertyService;

import jakarta.annotation.security.RolesAllowed;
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

/**
 * Lombok generates setters for every non-final field, which here is only managedClusterId.
 */
@Setter
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SparkAppExecutionResource {

    private ManagedClusterPK managedClusterId;

    private final SparkAppExecutionService sparkAppExecutionService;

    private final SparkAppExecutionPropertyService sparkAppExecutionPropertyService;

    private final HdfsLocationService hdfsLocationService;

    public SparkAppExecutionResource(SparkAppExecutionService sparkAppExecutionService,
                                     SparkAppExecutionPropertyService sparkAppExecutionPropertyService,
                                     HdfsLocationService hdfsLocationService) {
        this.sparkAppExecutionService = sparkAppExecutionService;
        this.hdfsLocationService = hdfsLocationService;
        this.sparkAppExecutionPropertyService = sparkAppExecutionPropertyService;
    }


    @GET
    @Transactional
    public Response getSparkAppExecutions(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                          @QueryParam("pageSize") Optional<Integer> pageSize,
                                          @QueryParam("keyword") Optional<String> keyword,
                                          @QueryParam("label") List<Integer> labels,
                                          @QueryParam("transitionId") Long transitionId) {

        // Missing paging parameters default to page 0 and 50 executions per page; a missing
        // keyword is passed as null, which the service treats as no keyword.
        Page<SparkAppExecution> page = sparkAppExecutionService.getSparkAppExecutions(managedClusterId, pageNumber.orElse(0), pageSize.orElse(50), labels, keyword.orElse(null), transitionId);
        // Only executions that have properties take part; HDFS paths are taken without their
        // prefix and de-duplicated, so the location lookup below asks for each path once per page.
        List<String> dependentFileList = page.stream().filter(df -> CollectionUtils.isNotEmpty(df.getSparkAppExecutionProperties()))
                .flatMap(sparkAppExecution -> sparkAppExecution.getSparkAppExecutionProperties().stream())
                .distinct()
                .filter(df -> SparkAppLocationType.HDFS.equals(df.getLocationType()))
                .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
                .distinct()
                .collect(Collectors.toList());


        // Collectors.toMap throws IllegalStateException if two returned locations share the same
        // path, so the lookup result must hold one location per path.
        Map<String, HdfsLocation> hdfsLocationMap = hdfsLocationService.collectHdfsLocationsByPaths(managedClusterId, dependentFileList)
                .stream()
                .collect(Collectors.toMap(BaseLocation::getPath, item -> item));

        return Response.status(Response.Status.OK).entity(SparkAppExecutionMapper.toSparkAppExecutionViews(page, hdfsLocationMap)).build();
    }


    /**
     * Returns the dependent files for the given execution ids of the current cluster, grouped per
     * execution.
     */
    @GET
    @Path("/dependent-files")
    @Transactional
    public Response getSparkDependentFile(@QueryParam("executionIds") List<String> executionIds) {
        List<SparkAppExecutionProperty> sparkAppExecutionProperties = sparkAppExecutionPropertyService.search(managedClusterId, executionIds);
        // A set removes repeated paths before the lookup; the list copy only adapts it to the
        // lookup method's parameter type.
        Set<String> dependentFileSet = sparkAppExecutionProperties.stream()
                .filter(df -> SparkAppLocationType.HDFS.equals(df.getLocationType()))
                .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
                .collect(Collectors.toSet());


        Map<String, HdfsLocation> hdfsLocationMap = hdfsLocationService.collectHdfsLocationsByPaths(managedClusterId, new ArrayList<>(dependentFileSet))
                .stream()
                .collect(Collectors.toMap(BaseLocation::getPath, item -> item));

        // The grouping uses every returned property, not just the HDFS ones; an execution id with
        // no properties gets no entry.
        Map<String, List<SparkAppExecutionProperty>> sparkAppDependentMap = sparkAppExecutionProperties.stream()
                .collect(Collectors.groupingBy(SparkAppExecutionProperty::getExecutionId));

        return Response.ok().entity(SparkAppDependentFileMapper.toSparkAppDependentHdfsFilesView(sparkAppDependentMap, hdfsLocationMap)).build();
    }
}

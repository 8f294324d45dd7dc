/*
 * JAX-RS resource under /clusters that lists, filters, creates, refreshes and deletes managed
 * clusters, and routes deeper paths to sub-resources. Endpoints get ManagedCluster entities from
 * SourceService or ManagedClusterService and turn them into ManagedClusterView with ClusterMapper.
 * Sub-resource locators get their instances from the injected ResourceContext, so the runtime
 * initializes them. Many locators then set the managed cluster id resolved from the {viewId} path
 * segment, and some pass the context on for their own nested resources. The class needs
 * ROLE_CMA_MIGRATOR; the create, delete and security-settings endpoints name ROLE_CMA_OPERATOR
 * instead.
 */
package com.wellerix.migration.cma.master.core.managed_clusters;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.core.clusters.types.SourceTypeResource;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandResource;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.labels.clusters.ClusterLabelResource;
import com.wellerix.migration.cma.master.core.managed_clusters.versions.ClusterVersionResource;
import com.wellerix.migration.cma.master.core.models.security_settings.SecuritySettings;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppResource;
import com.wellerix.migration.cma.master.core.servers.ServerResource;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;
import com.wellerix.migration.cma.master.core.sources.SourceService;
import com.wellerix.migration.cma.master.core.sources.SourceView;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.master.core.sources.model.CreateSource;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeAirflowResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.hbase.HBaseTableResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.SourceHiveSreDefinitionResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.SourceHiveSreResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.SourceHiveTableResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneStorageResource;
import com.wellerix.migration.cma.master.core.sources.scan.ranger.SourceRangerPolicyResource;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.HiveStatementResource;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.SourceOozieJobDefinitionResource;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.properties.OozieJobPropertyResource;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.SparkAppExecutionResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;

@Tag(name = "Managed Clusters")
@Path("/clusters")
@RequiredArgsConstructor
@RestResource(name = "ManagedCluster")
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ManagedClusterResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedClusterResource.class);

    /**
     * Injected by the JAX-RS runtime rather than by the constructor, which is why it is not final;
     * every locator below depends on it.
     */
    @Context
    ResourceContext context;

    /**
     * These final fields become parameters of the Lombok-generated constructor.
     */
    private final ManagedClusterService managedClusterService;
    private final SourceClusterService sourceClusterService;
    private final SourceService sourceService;
    private final CredentialService credentialService;

    @GET
    public List<ManagedClusterView> getManagedClusters(@QueryParam("keyword") Optional<String> keyword) {
        // With a keyword present, searches by name substring through managedClusterService; with
        // none, returns every managed cluster from sourceService.
        List<ManagedCluster> managedClusters = keyword.map(managedClusterService::findByKeyword)
                .orElseGet(sourceService::getManagedClusters);
        return ClusterMapper.toManagedClusterView(managedClusters);
    }

    @GET
    @Path("/filter")
    public Page<ManagedClusterView> getManagedClustersFiltered(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize
    ) {
        // Missing parameters fall back to page 0 with 50 entries, e.g. ?pageSize=10 alone gives
        // the first 10 clusters.
        return ClusterMapper.toManagedClusterView(
                sourceService.getManagedClusters(pageNumber.orElse(0), pageSize.orElse(50)));
    }

    @GET
    @Path("/filterByType/{sourceTypeId}")
    public List<ManagedClusterView> getManagedClusterByType(@PathParam("sourceTypeId") String clusterTypeId) {
        try {
            // valueOf needs the exact, case-sensitive enum constant name; an unknown or mis-cased
            // path value throws IllegalArgumentException.
            return ClusterMapper.toManagedClusterView(sourceService.getManagedClusters(ClusterTypeId.valueOf(clusterTypeId)));
        } catch (IllegalArgumentException e) {
            LOGGER.error("An error occurred while getting sources by type!", e);
            // An unknown type gives 200 with an empty list rather than an error status; any
            // IllegalArgumentException, including one from the service call, is logged and handled
            // this way.
            return Collections.emptyList();
        }

    }

    @GET
    @Path("/filterByTypeClass/{sourceTypeClassId}")
    public List<ManagedClusterView> getManagedClusterByTypeClass(@PathParam("sourceTypeClassId") String sourceTypeClassId) {
        try {
            // Same handling as the type filter, but the path value is parsed as a
            // ClusterTypeClassId.
            return ClusterMapper.toManagedClusterView(sourceService.getManagedClusters(ClusterTypeClassId.valueOf(sourceTypeClassId)));
        } catch (IllegalArgumentException e) {
            LOGGER.error("An error occurred while getting sources by type!", e);
            return Collections.emptyList();
        }
    }

    @GET
    @Path("/{viewId}")
    public ManagedClusterView getManagedCluster(@PathParam("viewId") String viewId) {
        // Looks up by the view id, not by the serverId and clusterId pair that the update, delete
        // and refresh endpoints take.
        return ClusterMapper.toManagedClusterView(sourceService.getManagedCluster(viewId));
    }

    @Deprecated(forRemoval = true)
    @PUT
    @RolesAllowed("ROLE_CMA_OPERATOR")
    @Path("/update-security-settings")
    public SourceView updateSourceConfig(@QueryParam("serverId") Long serverId, @QueryParam("clusterId") String clusterId,
                                         SecuritySettings securitySettings) {
        // Returns a SourceView rather than a ManagedClusterView; SourceMapper needs
        // credentialService to build it.
        return SourceMapper.toSourceView(credentialService,
                sourceService.updateSourceConfig(serverId, clusterId, securitySettings));
    }

    @POST
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public ManagedClusterView createManagedCluster(CreateSource createSource) {
        // The entity returned by createSource is mapped with its own cluster, so the response
        // shows the state right after creation.
        return ClusterMapper.toManagedClusterView(sourceService.createSource(createSource));
    }

    @DELETE
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public Response deleteManagedCluster(@QueryParam("serverId") Long serverId, @QueryParam("clusterId") String clusterId) {
        // Responds 200 with no body whenever the service call returns without throwing.
        managedClusterService.deleteManagedCluster(serverId, clusterId);
        return Response.ok().build();
    }

    @Deprecated(forRemoval = true)
    @Path("/credentials")
    public CredentialResource credentialResource() {
        // No HTTP method annotation makes this a sub-resource locator: the runtime sends
        // everything under /clusters/credentials to the returned resource.
        return context.getResource(CredentialResource.class);
    }

    @POST
    @Path("/refresh")
    public ManagedClusterView refreshCluster(@QueryParam("serverId") Long serverId, @QueryParam("clusterId") String clusterId) {
        // The stored entity is loaded before the refresh, so a failed lookup stops the refresh
        // from running. The view mixes both results: identity and type fields from the stored
        // entity, status and provider from the refreshed cluster.
        var managedCluster = managedClusterService.getManagedCluster(serverId, clusterId);
        var sourceCluster = sourceClusterService.refreshCluster(serverId, clusterId);
        return ClusterMapper.toManagedClusterView(managedCluster, sourceCluster);
    }

    @Path("/servers")
    public ServerResource serverResource() {
        var resource = context.getResource(ServerResource.class);
        // Hands on the context so the server resource can get its own nested sub-resources in the
        // same way.
        resource.setContext(context);
        return resource;
    }

    @Path("/types")
    public SourceTypeResource sourceTypeResource() {
        var resource = context.getResource(SourceTypeResource.class);
        resource.setContext(context);
        return resource;
    }

    @Path("/commands")
    public ClusterCommandResource clusterCommandResource() {
        var resource = context.getResource(ClusterCommandResource.class);
        resource.setContext(context);
        return resource;
    }

    @Path("/definitions/hive-sre")
    public SourceHiveSreDefinitionResource sourceHiveSreDefinitionResource() {
        // Not tied to a cluster: neither a context nor a managed cluster id is set.
        return context.getResource(SourceHiveSreDefinitionResource.class);
    }

    @Deprecated(forRemoval = true)
    @Path("/{viewId}/commands")
    public ClusterCommandExecutionResource commandExecutionResource(@PathParam("viewId") String viewId) {
        ClusterCommandExecutionResource resource = context.getResource(ClusterCommandExecutionResource.class);
        // Unlike the other {viewId} locators, loads the whole entity through managedClusterService
        // and reads its id, instead of asking sourceService.getManagedClusterId.
        resource.setManagedClusterId(managedClusterService.getManagedCluster(viewId).getManagedClusterId());
        return resource;
    }

    @Path("/{viewId}/hdfs-locations")
    public HdfsLocationResource hdfsLocationResource(@PathParam("viewId") String viewId) {
        HdfsLocationResource resource = context.getResource(HdfsLocationResource.class);
        // Turns the view id into the managed cluster id and sets it on the sub-resource before the
        // runtime sends the rest of the path to it.
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/ozone-locations")
    public OzoneStorageResource ozoneLocationResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(OzoneStorageResource.class);
        // Ozone locations get both the context, for their own nested resources, and the cluster
        // id.
        resource.setContext(context);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/hive-tables")
    public SourceHiveTableResource hiveTableResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(SourceHiveTableResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/hive-sre")
    public SourceHiveSreResource hiveSreResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(SourceHiveSreResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/hbase-tables")
    public HBaseTableResource hBaseTableResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(HBaseTableResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/labels")
    public ClusterLabelResource clusterLabelResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(ClusterLabelResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        // Labels also get the context besides the cluster id, like the ozone locator.
        resource.setContext(context);
        return resource;
    }

    @Path("/{viewId}/hive-sqls")
    public HiveStatementResource hiveStatementResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(HiveStatementResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/oozie-job-definitions")
    public SourceOozieJobDefinitionResource oozieJobDefinitionResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(SourceOozieJobDefinitionResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/oozie-job-properties")
    public OozieJobPropertyResource oozieJobPropertyResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(OozieJobPropertyResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/spark-app-executions")
    public SparkAppExecutionResource sparkAppsResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(SparkAppExecutionResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/cde-airflows")
    public CdeAirflowResource cdeAirflowResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(CdeAirflowResource.class);
        // Same pattern as the other {viewId} locators: a runtime-initialized instance scoped to
        // the cluster resolved from the path.
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/github-files")
    public GitHubFileResource gitHubFileResource(@PathParam("viewId") String viewId) {
        var resource = context.getResource(GitHubFileResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/{viewId}/ranger-policies")
    public SourceRangerPolicyResource rangerPolicyResource(@PathParam("viewId") String viewId) {
        // Ranger policies follow the same view-id-to-cluster-id scoping.
        var resource = context.getResource(SourceRangerPolicyResource.class);
        resource.setManagedClusterId(sourceService.getManagedClusterId(viewId));
        return resource;
    }

    @Path("/register-to-replication-manager")
    public ReplicationManagerAppResource registerToReplicationManager() {
        // Returned without a context or cluster id, so paths under
        // /clusters/register-to-replication-manager carry no view id.
        return context.getResource(ReplicationManagerAppResource.class);
    }

    @Path("/versions")
    public ClusterVersionResource clusterVersionResource() {
        // Like the replication manager locator, the version resource gets neither a context nor a
        // cluster id.
        return context.getResource(ClusterVersionResource.class);
    }


}

package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.core.commands.ClusterCommandResource;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionResource;
import com.wellerix.migration.cma.core.sources.label.LabelResource;
import com.wellerix.migration.cma.core.sources.model.CreateSource;
import com.wellerix.migration.cma.core.sources.scan.data.hbase.HBaseTableResource;
import com.wellerix.migration.cma.core.sources.scan.data.hdfs.SourceHdfsLocationResource;
import com.wellerix.migration.cma.core.sources.scan.data.hive.SourceHiveSreDefinitionResource;
import com.wellerix.migration.cma.core.sources.scan.data.hive.SourceHiveSreResource;
import com.wellerix.migration.cma.core.sources.scan.data.hive.SourceHiveTableResource;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.HiveStatementResource;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.SourceOozieJobDefinitionResource;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.properties.OozieJobPropertyResource;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.SparkAppExecutionResource;
import com.wellerix.migration.cma.core.sources.servers.SourceServerResource;
import com.wellerix.migration.cma.core.sources.types.SourceTypeResource;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;

/**
 * This resource (REST API) is responsible for adding data, updating data and deleting data related to data source.
 */
@Tag(name = "Source")
@Path("/sources")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceResource {

  private static final Logger LOGGER = LoggerFactory.getLogger(SourceResource.class);
  private final SourceService sourceService;
  private final CredentialService credentialService;
  /**
   * JAX-RS injects this per request. Sub-resources are obtained through it rather than with new,
   * so that their own injected fields are filled in.
   */
  @Context
  ResourceContext context;

  /**
   * Both services are constructor-injected. Every view below passes through SourceMapper with
   * credentialService, because building a SourceView needs credential data as well as the source
   * itself.
   */
  public SourceResource(SourceService sourceService, CredentialService credentialService) {
    this.sourceService = sourceService;
    this.credentialService = credentialService;
  }

  /**
   * Gets the list of existing data source.
   *
   * @return List of existing data source.
   */
  @GET
  public List<SourceView> getSources() {

    return SourceMapper.toSourceViews(credentialService, sourceService.getSources());
  }

  /**
   * Gets a page of existing data source.
   *
   * @return Page of existing data source.
   */
  @GET
  @Path("/filter")
  public Page<SourceView> getSources(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                             @QueryParam("pageSize") Optional<Integer> pageSize) {

    // When the query parameters are absent, this returns the first page (0) with 50 entries. For
    // example, /sources/filter?pageSize=10 gives page 0 of 10 entries. The literal "/filter" path
    // outranks the "/{viewId}" template in JAX-RS matching, so "filter" is never read as a view
    // id.
    return SourceMapper.toSourceViews(credentialService, sourceService.getSources(pageNumber.orElse(0), pageSize.orElse(50)));
  }

  /**
   * Gets the list of existing data source filtered by SourceType
   *
   * @return List of existing data source.
   */
  @GET
  @Path("/filterByType/{sourceTypeId}")
  public List<SourceView> getSourceByType(@PathParam("sourceTypeId") String sourceTypeId) {

    try {
      // SourceTypeId.valueOf accepts only an exact, case-sensitive constant name. An unknown type
      // therefore yields an empty list with status 200 rather than an error response. The catch
      // also swallows any IllegalArgumentException raised by the service or mapper.
      return SourceMapper.toSourceViews(credentialService, sourceService.getSources(SourceTypeId.valueOf(sourceTypeId)));
    } catch (IllegalArgumentException e) {
      LOGGER.error("An error occurred while getting sources by type!", e);

      return Collections.emptyList();
    }
  }

  /**
   * Gets the list of existing data source filtered by SourceTypeClass
   *
   * @return List of existing data source.
   */
  @GET
  @Path("/filterByTypeClass/{sourceTypeClassId}")
  public List<SourceView> getSourceByTypeClass(@PathParam("sourceTypeClassId") String sourceTypeClassId) {
    try {
      // The same rule applies as for the type filter: an unrecognised class name gives an empty
      // list, not an error. The log message here is identical to the one used for the type filter.
      return SourceMapper.toSourceViews(credentialService, sourceService.getSources(SourceTypeClassId.valueOf(sourceTypeClassId)));
    } catch (IllegalArgumentException e) {
      LOGGER.error("An error occurred while getting sources by type!", e);

      return Collections.emptyList();
    }
  }

  /**
   * Gets a specific data source.
   *
   * @param viewId Id of the data source to get.
   * @return Data source information.
   */
  @GET
  @Path("/{viewId}")
  public SourceView getSource(@PathParam("viewId") String viewId) {

    // This returns whatever SourceMapper produces for the service result. Lookup failures surface
    // as exceptions from SourceService.
    return SourceMapper.toSourceView(credentialService, sourceService.getSource(viewId));
  }

  /**
   * Updates the sourceConfig of an existing data source.
   *
   * @param sourceServerId id of the server
   * @param sourceClusterId id of the cluster
   * @param sshSettings sshSettings of the data source
   *
   * @return Data source that was updated.
   */
  @PUT
  @RolesAllowed("ROLE_CMA_OPERATOR")
  @Path("/update-ssh-settings")
  public SourceView updateSourceConfig(@QueryParam("sourceServerId") Long sourceServerId,
                                       @QueryParam("sourceClusterId") String sourceClusterId,
                                       SshSettings sshSettings) {

    // The method-level role replaces the class-level ROLE_CMA_MIGRATOR for this call. Updating,
    // creating and deleting all require ROLE_CMA_OPERATOR.
    return SourceMapper.toSourceView(credentialService, sourceService.updateSourceConfig(sourceServerId, sourceClusterId, sshSettings));
  }

  /**
   * Creates a new data source.
   *
   * @param createSource Data source to create.
   * @return Data source that was created.
   */
  @POST
  @RolesAllowed("ROLE_CMA_OPERATOR")
  public SourceView createSource(CreateSource createSource) {

    return SourceMapper.toSourceView(credentialService, sourceService.createSource(createSource));
  }

  /**
   * Deletes an existing data source.
   *
   * @param sourceServerId id of the server
   * @param sourceClusterId id of the cluster
   *
   * @return REST specific information (e.g. status code OK).
   */
  @DELETE
  @RolesAllowed("ROLE_CMA_OPERATOR")
  public Response deleteSource(@QueryParam("sourceServerId") Long sourceServerId, @QueryParam("sourceClusterId") String sourceClusterId) {

    // The source is identified by server id plus cluster id, not by view id. Any failure
    // propagates from the service as an exception.
    sourceService.deleteSource(sourceServerId, sourceClusterId);

    // On success the response is always 200 with an empty body.
    return Response.ok().build();
  }

  /**
   * Forwards the request to the sources servers sub-resource (REST API).
   *
   * @return Related sub-resource.
   */
  @Path("/servers")
  public SourceServerResource sourceServerResource() {
    // This is a sub-resource locator with no HTTP method. JAX-RS dispatches the remaining path to
    // the returned object.
    SourceServerResource resource = context.getResource(SourceServerResource.class);
    // The sub-resource is handed the same ResourceContext so that it can locate its own nested
    // sub-resources.
    resource.setContext(context);
    return resource;
  }

  /**
   * Forwards the request to the source types sub-resource (REST API).
   *
   * @return Related sub-resource.
   */
  @Path("/types")
  public SourceTypeResource sourceTypeResource() {
    SourceTypeResource resource = context.getResource(SourceTypeResource.class);
    resource.setContext(context);

    return resource;
  }

  /**
   * Forwards the request to the source commands (command types) sub-resource (REST API).
   *
   * @return Related sub-resource.
   */
  @Path("/commands")
  public ClusterCommandResource sourceCommandResource() {
    ClusterCommandResource resource = context.getResource(ClusterCommandResource.class);
    resource.setContext(context);

    return resource;
  }

  /**
   * Forwards the request to the source hive-sre definition resource (REST API).
   *
   * @return Related sub-resource.
   */
  @Path("/definitions/hive-sre")
  public SourceHiveSreDefinitionResource sourceHiveSreDefinitionResource() {
    // This resource is not scoped to one source, so no source id is set. The literal
    // "/definitions" segment outranks "/{viewId}", so this route does not collide with
    // "/{viewId}/hive-sre".
    return context.getResource(SourceHiveSreDefinitionResource.class);
  }

  /**
   * Forwards the request to the source command executions sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/commands")
  public SourceCommandExecutionResource sourceCommandExecutionResource(@PathParam("viewId") String viewId) {
    SourceCommandExecutionResource resource = context.getResource(SourceCommandExecutionResource.class);
    // The external view id is resolved to the internal source id once, here, before the
    // sub-resource method runs. An unknown view id is handled by SourceService before dispatch
    // reaches the sub-resource. Every "/{viewId}/..." locator below follows this same order.
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the source hdfs locations sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/hdfs-locations")
  public SourceHdfsLocationResource sourceHdfsLocationResource(@PathParam("viewId") String viewId) {
    SourceHdfsLocationResource resource = context.getResource(SourceHdfsLocationResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the source hive tables sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/hive-tables")
  public SourceHiveTableResource sourceHiveTableResource(@PathParam("viewId") String viewId) {
    SourceHiveTableResource resource = context.getResource(SourceHiveTableResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the source hive-sre resource (REST API).
   *
   * @param viewId Id of the data source.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/hive-sre")
  public SourceHiveSreResource sourceHiveSreResource(@PathParam("viewId") String viewId) {
    SourceHiveSreResource resource = context.getResource(SourceHiveSreResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the source hbase table sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/hbase-tables")
  public HBaseTableResource hBaseTableResource(@PathParam("viewId") String viewId) {
    HBaseTableResource resource = context.getResource(HBaseTableResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the labels sub-resource (REST API).
   *
   * @param viewId Id of the data source.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/labels")
  public LabelResource labelResource(@PathParam("viewId") String viewId) {
    LabelResource resource = context.getResource(LabelResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));
    // Unlike the other per-source locators, labels also receive the context, since it is needed
    // for further nesting beyond the source id.
    resource.setContext(context);

    return resource;
  }

  /**
   * Forwards the request to the source hive statements sub-resource (REST API).
   *
   * @param viewId Id of the data source.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/hive-statements")
  public HiveStatementResource hiveStatementResource(@PathParam("viewId") String viewId) {
    HiveStatementResource resource = context.getResource(HiveStatementResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /*
   * Forwards the request to the oozie definition sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/oozie-job-definitions")
  public SourceOozieJobDefinitionResource sourceOozieJobDefinitionResources(@PathParam("viewId") String viewId) {
    SourceOozieJobDefinitionResource resource = context.getResource(SourceOozieJobDefinitionResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the oozie job property sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/oozie-job-properties")
  public OozieJobPropertyResource oozieJobPropertyResource(@PathParam("viewId") String viewId) {
    OozieJobPropertyResource resource = context.getResource(OozieJobPropertyResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }

  /**
   * Forwards the request to the spark app executions sub-resource (REST API).
   *
   * @param viewId Id of the data source to get.
   * @return Related sub-resource.
   */
  @Path("/{viewId}/spark-app-executions")
  public SparkAppExecutionResource sparkAppsResource(@PathParam("viewId") String viewId) {

    SparkAppExecutionResource resource = context.getResource(SparkAppExecutionResource.class);
    resource.setSourceId(sourceService.getSourceId(viewId));

    return resource;
  }
}

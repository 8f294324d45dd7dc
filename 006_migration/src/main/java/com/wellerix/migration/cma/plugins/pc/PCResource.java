/*
 * Routes requests under /transitions/{id}/ to per-transition sub-resources for cluster scans, Hive
 * tables, HDFS locations, labels, policies, Hive statements and Hive SRE results. Each locator
 * gets a sub-resource instance from the ResourceContext, gives it the transition id read from the
 * path, and returns it so JAX-RS matches the rest of the request against that sub-resource. Every
 * locator dereferences context, so setContext has to run before any request is routed.
 */
package com.wellerix.migration.cma.plugins.pc;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.label.MasterTableLabelResource;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyResource;
import com.wellerix.migration.cma.plugins.pc.scan.ClusterScanResource;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.HdfsLocationResource;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.HiveSreResource;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.HiveTableResource;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.HiveStatementResource;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ResourceContext;

/**
 * Root resource of the plugin, delegating to per-transition sub-resources.
 */
@RestResource
public class PCResource {

  public static final String TRANSITION_ID = "id";

  /**
   * Assigned in this class only by setContext; a locator that runs while it is still null throws
   * NullPointerException.
   */
  ResourceContext context;

  @Path("/transitions/{" + TRANSITION_ID + "}/cluster-scans")
  public ClusterScanResource clusterScanResource(@PathParam(TRANSITION_ID) Long transitionId) {
    // Getting the instance through the context, not with new, lets the runtime initialise the
    // sub-resource before the transition id is set.
    ClusterScanResource resource = context.getResource(ClusterScanResource.class);
    // A segment that is not a number, such as /transitions/abc/cluster-scans, fails Long
    // conversion, so JAX-RS answers 404 and this locator never runs.
    resource.setTransitionId(transitionId);
    return resource;
  }

  @Path("/transitions/{" + TRANSITION_ID + "}/hive-tables")
  public HiveTableResource hiveTableResource(@PathParam(TRANSITION_ID) Long transitionId) {
    HiveTableResource resource = context.getResource(HiveTableResource.class);
    resource.setTransitionId(transitionId);
    return resource;
  }

  @Path("/transitions/{" + TRANSITION_ID + "}/hdfs-locations")
  public HdfsLocationResource hdfsLocationResource(@PathParam(TRANSITION_ID) Long transitionId) {
    HdfsLocationResource resource = context.getResource(HdfsLocationResource.class);
    resource.setTransitionId(transitionId);
    return resource;
  }

  @Path("/transitions/{" + TRANSITION_ID + "}/labels")
  public MasterTableLabelResource labelResource(@PathParam(TRANSITION_ID) Long transitionId) {
    MasterTableLabelResource resource = context.getResource(MasterTableLabelResource.class);
    resource.setTransitionId(transitionId);
    return resource;
  }

  @Path("/transitions/{" + TRANSITION_ID + "}/policies")
  public RMPolicyResource rmResource(@PathParam(TRANSITION_ID) Long transitionId) {
    RMPolicyResource resource = context.getResource(RMPolicyResource.class);
    resource.setTransitionId(transitionId);
    return resource;
  }

  @Path("/transitions/{" + TRANSITION_ID + "}/hive-statements")
  public HiveStatementResource hiveStatementResource(@PathParam(TRANSITION_ID) Long transitionId) {
    HiveStatementResource resource = context.getResource(HiveStatementResource.class);
    resource.setTransitionId(transitionId);
    return resource;
  }

  @Path("/transitions/{" + TRANSITION_ID + "}/hive-sre")
  public HiveSreResource hiveSreResource(@PathParam(TRANSITION_ID) Long transitionId) {
    HiveSreResource resource = context.getResource(HiveSreResource.class);
    resource.setTransitionId(transitionId);
    return resource;
  }

  public void setContext(ResourceContext context) {
    this.context = context;
  }


}

// Stand-in for the Ambari server's HostComponentResourceProvider (property ids only).
package org.apache.ambari.server.controller.internal;

public class HostComponentResourceProvider {
  public static final String CLUSTER_NAME = "HostRoles/cluster_name";
  public static final String COMPONENT_NAME = "HostRoles/component_name";
  public static final String HOST_NAME = "HostRoles/host_name";

  private HostComponentResourceProvider() {
  }
}

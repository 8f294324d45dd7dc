// Stand-in for the Ambari server's ServiceResourceProvider (property ids only).
package org.apache.ambari.server.controller.internal;

public class ServiceResourceProvider {
  public static final String SERVICE_CLUSTER_NAME_PROPERTY_ID = "ServiceInfo/cluster_name";
  public static final String SERVICE_SERVICE_NAME_PROPERTY_ID = "ServiceInfo/service_name";
  public static final String SERVICE_CREDENTIAL_STORE_ENABLED_PROPERTY_ID = "ServiceInfo/credential_store_enabled";
  public static final String SERVICE_CREDENTIAL_STORE_SUPPORTED_PROPERTY_ID = "ServiceInfo/credential_store_supported";
  public static final String SERVICE_DESIRED_REPO_VERSION_ID_PROPERTY_ID = "ServiceInfo/desired_repository_version_id";
  public static final String SERVICE_SERVICE_STATE_PROPERTY_ID = "ServiceInfo/state";
  public static final String SERVICE_MAINTENANCE_STATE_PROPERTY_ID = "ServiceInfo/maintenance_state";

  /**
   * No instance can be made here, unlike Ambari's provider, which is built with a controller.
   */
  private ServiceResourceProvider() {
  }
}

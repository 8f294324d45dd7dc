/*
 * Holds the serverId and clusterId key strings as constants; the private constructor blocks
 * instantiation.
 */
package com.wellerix.migration.cma.master.core.sources.commands.settings;

@Deprecated
public class SourceCommandUserSettingResource {

  public static final String SERVER_ID = "serverId";
  public static final String CLUSTER_ID = "clusterId";

  private SourceCommandUserSettingResource() {
    //Empty constructor for Utility classes
  }

}

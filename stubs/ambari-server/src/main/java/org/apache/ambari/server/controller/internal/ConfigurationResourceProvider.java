// Stand-in for the Ambari server's ConfigurationResourceProvider (property ids only).
package org.apache.ambari.server.controller.internal;

public class ConfigurationResourceProvider {
  public static final String TYPE = "Config/type";
  public static final String TAG = "Config/tag";
  public static final String VERSION = "Config/version";

  private ConfigurationResourceProvider() {
  }
}

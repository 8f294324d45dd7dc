// Stand-in for the Ambari server's HostConfig: a host's default config tag and its group overrides.
package org.apache.ambari.server.state;

import java.util.HashMap;
import java.util.Map;

public class HostConfig {
  private String defaultVersionTag;
  private final Map<Long, String> configGroupOverrides = new HashMap<>();

  public String getDefaultVersionTag() {
    return defaultVersionTag;
  }

  public void setDefaultVersionTag(String defaultVersionTag) {
    this.defaultVersionTag = defaultVersionTag;
  }

  public Map<Long, String> getConfigGroupOverrides() {
    return configGroupOverrides;
  }
}

// Stand-in for the Ambari server's ServiceInfo: one service of a stack definition.
package org.apache.ambari.server.state;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceInfo {
  private String name;
  private boolean deleted;
  private List<String> components = new ArrayList<>();
  @JsonProperty("config_types")
  private Map<String, Map<String, Map<String, String>>> configTypes = new LinkedHashMap<>();

  public String getName() {
    return name;
  }

  /**
   * A service the stack marks as deleted is not supported by it.
   */
  public boolean isDeleted() {
    return deleted;
  }

  public List<String> getComponents() {
    return components;
  }

  /**
   * Config type to its attributes (e.g. supports/final).
   */
  public Map<String, Map<String, Map<String, String>>> getConfigTypeAttributes() {
    return configTypes;
  }
}

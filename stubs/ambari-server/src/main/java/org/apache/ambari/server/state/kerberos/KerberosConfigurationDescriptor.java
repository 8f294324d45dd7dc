// Stand-in for the Ambari server's KerberosConfigurationDescriptor: {config-type: {key: value}}.
package org.apache.ambari.server.state.kerberos;

import java.util.HashMap;
import java.util.Map;

public class KerberosConfigurationDescriptor {
  private String type;
  private final Map<String, String> properties = new HashMap<>();

  /**
   * Reads the single entry of the map: its key is the config type, its value the properties. An
   * empty map gives no type and no properties.
   */
  public KerberosConfigurationDescriptor(Map<?, ?> data) {
    data.forEach((type, properties) -> {
      this.type = String.valueOf(type);
      if (properties instanceof Map) {
        ((Map<?, ?>) properties).forEach((key, value) -> this.properties.put(String.valueOf(key), String.valueOf(value)));
      }
    });
  }

  public String getType() {
    return type;
  }

  /**
   * The live properties of this descriptor.
   */
  public Map<String, String> getProperties() {
    return properties;
  }
}

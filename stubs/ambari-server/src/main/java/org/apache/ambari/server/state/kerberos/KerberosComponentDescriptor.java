// Stand-in for the Ambari server's KerberosComponentDescriptor: a component's Kerberos configs.
package org.apache.ambari.server.state.kerberos;

import java.util.Map;

public class KerberosComponentDescriptor {
  private final String name;
  private final Map<String, KerberosConfigurationDescriptor> configurations;

  public KerberosComponentDescriptor(String name, Map<String, KerberosConfigurationDescriptor> configurations) {
    this.name = name;
    this.configurations = configurations;
  }

  public String getName() {
    return name;
  }

  /**
   * Config type to descriptor.
   */
  public Map<String, KerberosConfigurationDescriptor> getConfigurations() {
    return configurations;
  }
}

// Stand-in for the Ambari server's KerberosServiceDescriptor: a service's components.
package org.apache.ambari.server.state.kerberos;

import java.util.Map;

public class KerberosServiceDescriptor {
  private final String name;
  private final Map<String, KerberosComponentDescriptor> components;

  public KerberosServiceDescriptor(String name, Map<String, KerberosComponentDescriptor> components) {
    this.name = name;
    this.components = components;
  }

  public String getName() {
    return name;
  }

  /**
   * Component name to descriptor.
   */
  public Map<String, KerberosComponentDescriptor> getComponents() {
    return components;
  }
}

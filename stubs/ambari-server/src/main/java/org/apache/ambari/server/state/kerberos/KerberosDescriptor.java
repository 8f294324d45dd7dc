// Stand-in for the Ambari server's KerberosDescriptor: services, their components and configs.
package org.apache.ambari.server.state.kerberos;

import java.util.Map;

public class KerberosDescriptor {
  private final Map<String, KerberosServiceDescriptor> services;

  public KerberosDescriptor(Map<String, KerberosServiceDescriptor> services) {
    this.services = services;
  }

  /**
   * Service name to descriptor.
   */
  public Map<String, KerberosServiceDescriptor> getServices() {
    return services;
  }
}

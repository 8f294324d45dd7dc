// Stand-in for the Ambari server's KerberosDescriptorFactory: builds a descriptor from its JSON map
// {"services": [{"name", "components": [{"name", "configurations": [{type: {key: value}}]}]}]}.
package org.apache.ambari.server.state.kerberos;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KerberosDescriptorFactory {

  /**
   * Reads only service, component and configuration entries; Ambari's factory also builds
   * identities, properties and auth-to-local rules from the same map.
   */
  public KerberosDescriptor createInstance(Map<String, Object> data) {
    Map<String, KerberosServiceDescriptor> services = new LinkedHashMap<>();
    for (Map<?, ?> service : listOfMaps(data == null ? null : data.get("services"))) {
      Map<String, KerberosComponentDescriptor> components = new LinkedHashMap<>();
      for (Map<?, ?> component : listOfMaps(service.get("components"))) {
        Map<String, KerberosConfigurationDescriptor> configurations = new LinkedHashMap<>();
        for (Map<?, ?> configuration : listOfMaps(component.get("configurations"))) {
          KerberosConfigurationDescriptor descriptor = new KerberosConfigurationDescriptor(configuration);
          configurations.merge(descriptor.getType(), descriptor, (first, second) -> {
            first.getProperties().putAll(second.getProperties());
            return first;
          });
        }
        String componentName = String.valueOf(component.get("name"));
        components.put(componentName, new KerberosComponentDescriptor(componentName, configurations));
      }
      String serviceName = String.valueOf(service.get("name"));
      services.put(serviceName, new KerberosServiceDescriptor(serviceName, components));
    }
    return new KerberosDescriptor(services);
  }

  @SuppressWarnings("unchecked")
  private static List<Map<?, ?>> listOfMaps(Object value) {
    return value instanceof List ? (List<Map<?, ?>>) value : Collections.emptyList();
  }
}

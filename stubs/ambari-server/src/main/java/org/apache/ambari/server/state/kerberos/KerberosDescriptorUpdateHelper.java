// Stand-in for the Ambari server's KerberosDescriptorUpdateHelper: carries a user's Kerberos
// descriptor from one stack's descriptor to the next one's.
package org.apache.ambari.server.state.kerberos;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class KerberosDescriptorUpdateHelper {
  private KerberosDescriptorUpdateHelper() {
  }

  /**
   * Per (service, component, config type, key): a user value equal to the previous stack's takes
   * the new stack's value, or goes if the new stack dropped the key; a value the user changed or
   * added stays; a key new in the new stack is added unless the user had removed it before.
   */
  public static KerberosDescriptor updateUserKerberosDescriptor(KerberosDescriptor previousStackDescriptor,
                                                                KerberosDescriptor newStackDescriptor,
                                                                KerberosDescriptor userDescriptor) {
    Map<List<String>, String> previous = flatten(previousStackDescriptor);
    Map<List<String>, String> next = flatten(newStackDescriptor);
    Map<List<String>, String> updated = new LinkedHashMap<>();
    flatten(userDescriptor).forEach((key, userValue) -> {
      if (!previous.containsKey(key) || !Objects.equals(previous.get(key), userValue)) {
        updated.put(key, userValue);
      } else if (next.containsKey(key)) {
        updated.put(key, next.get(key));
      }
    });
    next.forEach((key, value) -> {
      if (!previous.containsKey(key)) {
        updated.putIfAbsent(key, value);
      }
    });
    return unflatten(updated);
  }

  private static Map<List<String>, String> flatten(KerberosDescriptor descriptor) {
    Map<List<String>, String> flat = new LinkedHashMap<>();
    if (descriptor == null) {
      return flat;
    }
    descriptor.getServices().forEach((service, serviceDescriptor) ->
        serviceDescriptor.getComponents().forEach((component, componentDescriptor) ->
            componentDescriptor.getConfigurations().forEach((type, configuration) ->
                configuration.getProperties().forEach((key, value) ->
                    flat.put(Arrays.asList(service, component, type, key), value)))));
    return flat;
  }

  private static KerberosDescriptor unflatten(Map<List<String>, String> flat) {
    Map<String, KerberosServiceDescriptor> services = new LinkedHashMap<>();
    flat.forEach((key, value) -> services
        .computeIfAbsent(key.get(0), name -> new KerberosServiceDescriptor(name, new LinkedHashMap<>()))
        .getComponents()
        .computeIfAbsent(key.get(1), name -> new KerberosComponentDescriptor(name, new LinkedHashMap<>()))
        .getConfigurations()
        .computeIfAbsent(key.get(2), type -> new KerberosConfigurationDescriptor(Map.of(type, Map.of())))
        .getProperties()
        .put(key.get(3), value));
    return new KerberosDescriptor(services);
  }
}

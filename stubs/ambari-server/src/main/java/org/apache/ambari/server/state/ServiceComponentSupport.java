// Stand-in for the Ambari server's ServiceComponentSupport: is a service/component in a stack?
package org.apache.ambari.server.state;

import org.apache.ambari.server.AmbariException;
import org.apache.ambari.server.api.services.AmbariMetaInfo;

public class ServiceComponentSupport {
  private final AmbariMetaInfo ambariMetaInfo;

  public ServiceComponentSupport(AmbariMetaInfo ambariMetaInfo) {
    this.ambariMetaInfo = ambariMetaInfo;
  }

  /**
   * False when the stack is unknown, lacks the service, or marks it deleted.
   */
  public boolean isServiceSupported(String serviceName, String stackName, String stackVersion) {
    try {
      ServiceInfo service = ambariMetaInfo.getStack(stackName, stackVersion).getService(serviceName);
      return service != null && !service.isDeleted();
    } catch (AmbariException e) {
      return false;
    }
  }

  /**
   * Throws when the stack is unknown; false when the service is unsupported or lacks the component.
   */
  public boolean isComponentSupported(String serviceName, String componentName, String stackName, String stackVersion)
      throws AmbariException {
    ServiceInfo service = ambariMetaInfo.getStack(stackName, stackVersion).getService(serviceName);
    return service != null && !service.isDeleted() && service.getComponents().contains(componentName);
  }
}

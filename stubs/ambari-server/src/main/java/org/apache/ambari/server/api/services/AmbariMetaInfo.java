// Stand-in for the Ambari server's AmbariMetaInfo: stack lookups over a StackManager.
package org.apache.ambari.server.api.services;

import org.apache.ambari.server.AmbariException;
import org.apache.ambari.server.stack.StackManager;
import org.apache.ambari.server.state.StackInfo;
import org.apache.ambari.server.state.kerberos.KerberosDescriptor;
import org.apache.ambari.server.state.kerberos.KerberosDescriptorFactory;

public class AmbariMetaInfo {
  private final StackManager stackManager;

  public AmbariMetaInfo(StackManager stackManager) {
    this.stackManager = stackManager;
  }

  public StackManager getStackManager() {
    return stackManager;
  }

  public StackInfo getStack(String stackName, String stackVersion) throws AmbariException {
    StackInfo stack = stackManager.getStack(stackName, stackVersion);
    if (stack == null) {
      throw new AmbariException(String.format("Stack %s-%s has no definition", stackName, stackVersion));
    }
    return stack;
  }

  /**
   * The stack's own descriptor (empty when it defines none); the flag is kept for callers only, as
   * this stand-in has no pre-configure data.
   */
  public KerberosDescriptor getKerberosDescriptor(String stackName, String stackVersion, boolean includePreconfigureData)
      throws AmbariException {
    return new KerberosDescriptorFactory().createInstance(getStack(stackName, stackVersion).getKerberosDescriptor());
  }
}

/*
 * Abstract base for built-in variable descriptors; it passes the variable's name() to the parent
 * descriptor.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;

public abstract class Am2CmBuiltInVarDescriptors extends BuiltInVarDescriptor {

  public Am2CmBuiltInVarDescriptors(Am2CmBuiltInVar builtInVar) {
    super(builtInVar.name());
  }
}

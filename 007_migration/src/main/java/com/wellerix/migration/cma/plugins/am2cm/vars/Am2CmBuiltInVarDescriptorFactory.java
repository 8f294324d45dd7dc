/*
 * Adapts the inherited string-keyed create to Am2CmBuiltInVar constants, using each constant's
 * name() as the variable name.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptorFactory;

import java.util.function.Supplier;

public class Am2CmBuiltInVarDescriptorFactory extends BuiltInVarDescriptorFactory {

  /**
   * Wraps an already computed value in a supplier that returns it, so fixed and lazy values share
   * one path.
   */
  public BuiltInVarDescriptor create(Am2CmBuiltInVar builtInVar, Object value) {
    return create(builtInVar, () -> value);
  }

  public BuiltInVarDescriptor create(Am2CmBuiltInVar builtInVar, Supplier<Object> value) {
    // Without a service argument the service is null.
    return create(builtInVar, value, null);
  }

  public BuiltInVarDescriptor create(Am2CmBuiltInVar builtInVar, Supplier<Object> value, String service) {
    return create(builtInVar.name(), value, service);
  }
}

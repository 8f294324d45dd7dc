/*
 * Overloads that turn an Am2CmBuiltInVar and a value into a BuiltInVarDescriptor. A plain value is
 * wrapped in a supplier that returns the same captured object on every call, and an omitted
 * service becomes null. Every overload ends in the parent's create, which takes the variable's
 * name().
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptorFactory;

import java.util.function.Supplier;

public class Am2CmBuiltInVarDescriptorFactory extends BuiltInVarDescriptorFactory {
  public BuiltInVarDescriptor create(Am2CmBuiltInVar builtInVar, Object value) {
    return create(builtInVar, () -> value);
  }

  public BuiltInVarDescriptor create(Am2CmBuiltInVar builtInVar, Supplier<?> value) {
    return create(builtInVar, value, null);
  }

  public BuiltInVarDescriptor create(Am2CmBuiltInVar builtInVar, Supplier<?> value, String service) {
    return create(builtInVar.name(), value, service);
  }
}

/*
 * Unchecked exception reporting that an action processor class could not be instantiated, naming
 * the class.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

public class InstantiateActionProcessorException extends IllegalStateException {
  public InstantiateActionProcessorException(Class<?> processorClass) {
    super("Exception during instantiation of %s action processor".formatted(processorClass));
  }
}

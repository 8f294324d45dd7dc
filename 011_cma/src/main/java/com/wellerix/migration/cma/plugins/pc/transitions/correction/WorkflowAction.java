package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a class is an action processor.
 * An action processor class must extend com.wellerix.migration.cma.plugins.pc.transitions.correction.ActionProcessor
 * and be located in com.wellerix.migration.cma.plugins.pc.transitions.correction package to be found
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkflowAction {
}

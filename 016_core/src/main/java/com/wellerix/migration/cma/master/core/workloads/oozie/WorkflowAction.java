/*
 * Marks classes at runtime; WorkflowJobDefinitionProcessor scans its package for it to find the
 * action processors it instantiates.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkflowAction {
}

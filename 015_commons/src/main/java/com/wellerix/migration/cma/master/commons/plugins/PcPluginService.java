/*
 * Defines a marker annotation for classes that is retained at runtime for reflective lookup, and
 * is included in generated Javadoc.
 */
package com.wellerix.migration.cma.master.commons.plugins;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PcPluginService {
}

/*
 * Defines a marker annotation for classes that is kept at runtime so reflection can find it, and
 * is listed in generated Javadoc.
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
public @interface CdePluginService {
}

/*
 * Marker annotation for types, retained at runtime so it can be read by reflection, and it has no
 * attributes.
 */
package com.wellerix.migration.cma.extensions.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtensionRestResource {
}

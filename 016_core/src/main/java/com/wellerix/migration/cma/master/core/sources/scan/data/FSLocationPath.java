/*
 * Location path view adding a permission string to DataLocationPath.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

public interface FSLocationPath extends DataLocationPath {
    String permission();
}

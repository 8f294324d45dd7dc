/**
 * Declares the runtime module and exports all three packages. Through requires static, Lombok is
 * needed at compile time but optional at runtime.
 */
module com.wellerix.migration.cma.extensions.runtime {
    requires static lombok;

    exports com.wellerix.migration.cma.extensions.runtime;
    exports com.wellerix.migration.cma.extensions.runtime.commands;
    exports com.wellerix.migration.cma.extensions.runtime.managed_cluster;
}

module com.wellerix.migration.cma.extensions.spi {

    // Lombok is compile-time only; static keeps it optional at run time.
    requires static lombok;

    // Root extension contracts
    exports com.wellerix.migration.cma.extensions.spi;

    // Agent side
    exports com.wellerix.migration.cma.extensions.spi.agent;

    // Data transfer
    exports com.wellerix.migration.cma.extensions.spi.data;
}

package com.wellerix.migration.cma.extensions.spi.agent;

/**
 * Mechanism by which an extension transfers entity data between agent and master.
 *
 * <p>Returned by {@link CmaAgentExtension#getDataTransferModes()}.
 */
public enum DataTransferMode {

    /**
     * Scan service path. The default.
     */
    SCAN_SERVICE,

    /**
     * Extension data service streaming path; records are dispatched to
     * {@link com.wellerix.migration.cma.extensions.spi.data.ExtensionDataHandler}
     * implementations on the master.
     */
    EXTENSION_DATA_SERVICE
}

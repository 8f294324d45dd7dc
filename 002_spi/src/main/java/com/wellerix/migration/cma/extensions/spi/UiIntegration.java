package com.wellerix.migration.cma.extensions.spi;

/**
 * Determines how an extension's UI is integrated into the CMA UI shell.
 */
public enum UiIntegration {

    /**
     * The extension provides a standalone application loaded in an
     * {@code <iframe>} via a navigation entry in the CMA menu.
     * This is the default.
     */
    IFRAME,

    /**
     * The extension provides Angular components that are injected directly
     * into CMA page slots at runtime using Webpack Module Federation.
     * Requires {@link UiComponentEntry} declarations in
     * {@link CmaMasterExtension#getUiComponents()}.
     */
    MODULE_FEDERATION
}

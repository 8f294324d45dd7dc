package com.wellerix.migration.cma.extensions.spi;

/**
 * Named slots in which an extension can mount a UI component.
 */
public enum UiSlot {

    /** Dedicated full-page component for this extension. */
    PAGE,

    /** Side panel next to the main CMA content area. */
    SIDE_PANEL
}

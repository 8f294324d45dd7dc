package com.wellerix.migration.cma.extensions.spi;

import lombok.Builder;
import lombok.Value;

/**
 * Describes a navigation menu entry contributed by an extension.
 *
 * <p>Extensions declare their nav entries via
 * {@link CmaMasterExtension#getNavEntries()}.
 */
@Value
@Builder
public class UiNavEntry {

    /**
     * Display label shown in the navigation menu (e.g. "Pipelines", "Export Certs").
     */
    String label;

    /**
     * Icon name (e.g. "pipelines", "settings").
     */
    String icon;

    /**
     * Route path under CMA {@code appUrl}
     * (e.g. {@code "/ui/extension/rangertocm9/pipelines"}).
     */
    @Builder.Default
    String routePath = "";

    /**
     * Sort order among extension menu entries. Lower values appear first.
     */
    @Builder.Default
    int order = 100;

    /**
     * Optional group label for clustering related navigation items.
     */
    String group;
}

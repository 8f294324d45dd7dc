package com.wellerix.migration.cma.extensions.spi;

/**
 * An Angular component contribution to a CMA UI slot.
 *
 * <p>Extensions that set {@link CmaMasterExtension#getUiIntegration()} to
 * {@link UiIntegration#MODULE_FEDERATION} return a non-empty list of these
 * from {@link CmaMasterExtension#getUiComponents()}.
 *
 * @param exposedModule the Webpack module federation exposed module path
 *                      (e.g. {@code "./RangerStatusWidget"})
 * @param slot          the CMA UI slot this component fills
 */
public record UiComponentEntry(
        String exposedModule,
        UiSlot slot
) {
}

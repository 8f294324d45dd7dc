package com.wellerix.migration.cma.extensions.spi;

import java.util.List;

/**
 * Master-side extension — declares metadata, UI, configuration schema,
 * feature flags, command types, MCP tools, and optional REST resource classes.
 */
public interface CmaMasterExtension extends CmaExtension {

    /**
     * Human-readable display name shown in the extension listing.
     */
    String getDisplayName();

    /**
     * Short description of what this extension does.
     */
    default String getDescription() {
        // The default is an empty string rather than null, so callers can show it directly.
        return "";
    }

    /**
     * Navigation entries for the extension's UI pages.
     */
    List<UiNavEntry> getNavEntries();

    /**
     * True if this extension has UI pages.
     */
    default boolean hasUi() {
        // Defaults to true even when getNavEntries() returns nothing, so an extension without
        // pages must override this to false.
        return true;
    }

    /**
     * Configuration schema — the UI renders a form from these definitions.
     *
     * @return list of setting definitions; empty = no configurable settings
     */
    default List<ExtensionSettingDefinition> getConfigurationSchema() {
        // List.of() is immutable; a caller that adds to this default list gets
        // UnsupportedOperationException.
        return List.of();
    }

    /**
     * Command types this extension handles.
     *
     * @return command type definitions; empty = no command types
     */
    default List<ExtensionCommandTypeDefinition> getCommandTypes() {
        return List.of();
    }

    /**
     * MCP (Model Context Protocol) tools this extension exposes to AI assistants.
     *
     * @return tool definitions; empty list = no MCP tools
     */
    default List<McpToolDefinition> getMcpToolDefinitions() {
        return List.of();
    }

    /**
     * How this extension's UI is integrated into the CMA UI shell.
     *
     * <p>Default is {@link UiIntegration#IFRAME}. Set to
     * {@link UiIntegration#MODULE_FEDERATION} and implement
     * {@link #getUiComponents()} to inject components directly into
     * CMA page slots.
     */
    default UiIntegration getUiIntegration() {
        // With IFRAME kept as the default, getUiComponents() is not consulted, so overriding only
        // that method contributes nothing.
        return UiIntegration.IFRAME;
    }

    /**
     * Angular components this extension contributes to CMA UI slots.
     *
     * <p>Used when {@link #getUiIntegration()} returns
     * {@link UiIntegration#MODULE_FEDERATION}.
     *
     * @return UI component entries; empty = no component contributions
     */
    default List<UiComponentEntry> getUiComponents() {
        // Stays empty unless overridden; a MODULE_FEDERATION extension is expected to return
        // entries here.
        return List.of();
    }

    /**
     * Feature flags this extension introduces.
     *
     * @return feature flag definitions; empty = none
     */
    default List<FeatureFlagDefinition> getFeatureFlags() {
        return List.of();
    }

    /**
     * JAX-RS resource classes this extension contributes to the REST layer.
     *
     * <p>Return class references only — do not instantiate resources directly
     * from this method.
     *
     * @return resource classes; empty list = no REST contributions
     */
    default List<Class<?>> getRestResourceClasses() {
        // Class references only; the empty default is immutable, like the other list defaults
        // here.
        return List.of();
    }
}

package com.wellerix.migration.cma.extensions.loader;

import com.wellerix.migration.cma.extensions.spi.CmaExtension;

import java.util.Map;

/**
 * Supplies extension-specific configuration flags from an external source
 * (e.g. a JPA-backed settings store or Spring Environment).
 * <p>
 * Implementations are injected into the loader so that {@link CmaExtension#configure}
 * can be called during extension initialization.
 */
public interface ExtensionConfigurer {

	/**
	 * Returns configuration flags for the given extension ID.
	 *
	 * @param extensionId the extension ID (matches {@link CmaExtension#getId()})
	 * @return the configuration map, or an empty map if none
	 */
	Map<String, String> getConfigFor(String extensionId);

	/**
	 * Configures the given extension by retrieving its flags and calling
	 * {@link CmaExtension#configure(Map)}.
	 *
	 * @param extension the extension to configure
	 */
	default void configure(CmaExtension extension) {
		// Config is looked up on every call, with nothing cached. An ID without settings should
		// get an empty map, not null, per the getConfigFor contract.
		extension.configure(getConfigFor(extension.getId()));
	}
}

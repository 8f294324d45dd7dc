package com.wellerix.migration.cma.extensions.loader;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Pure utility that performs post-instantiation context wiring on extension
 * instances that implement {@link ApplicationContextAware}.
 *
 * <p>Spring's auto-wiring won't process extension JARs, so any extension that
 * declares an ApplicationContext injection point must receive the context
 * explicitly via this wirer.</p>
 */
public final class ExtensionContextWirer {

	private ExtensionContextWirer() {}

	/**
	 * Wires the application context into all extensions that implement
	 * {@link ApplicationContextAware}.
	 *
	 * <p>This must be called AFTER all extensions are instantiated and
	 * registered as beans, but BEFORE any extension methods are called.
	 * It ensures extensions can access Spring beans from the parent
	 * application context by injecting it via the {@link ApplicationContextAware}
	 * interface.</p>
	 *
	 * @param extensions all loaded extension instances (ServiceLoader + programmatic)
	 * @param ctx the current Spring application context
	 * @param <T> the extension type
	 * @return the same list, for fluent chaining
	 */
	public static <T> List<T> wire(List<T> extensions, ApplicationContext ctx) {
		// Extensions that do not implement ApplicationContextAware are left untouched. Calling
		// this again sets the context again. The list returned is the same instance, not a copy.
		for (T ext : extensions) {
			if (ext instanceof ApplicationContextAware aca) {
				aca.setApplicationContext(ctx);
			}
		}
		return extensions;
	}
}

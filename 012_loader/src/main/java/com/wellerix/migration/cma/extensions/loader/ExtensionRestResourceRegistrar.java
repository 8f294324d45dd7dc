package com.wellerix.migration.cma.extensions.loader;

import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;

import jakarta.ws.rs.Path;

import java.util.Collection;
import java.util.function.BiConsumer;

/**
 * Pure utility that registers JAX-RS resource classes contributed by CMA
 * extensions through a caller-supplied registration callback.
 *
 * <p>Each extension's resource classes are registered with a path prefix
 * of {@code /extensions/{id}/rest{originalPath}}.</p>
 */
public final class ExtensionRestResourceRegistrar {

	private ExtensionRestResourceRegistrar() {}

	/**
	 * Registers each resource class with a path prefix of
	 * {@code /extensions/<id>/rest<original-path>}.
	 *
	 * @param extensions the list of enabled master extensions
	 * @param register a consumer that accepts a resource class and its own prefixed path
	 * @throws IllegalStateException if a resource class lacks the {@code @Path} annotation
	 */
	public static void registerAll(Collection<CmaMasterExtension> extensions, BiConsumer<Class<?>, String> register) {
		for (CmaMasterExtension ext : extensions) {
			for (Class<?> cls : ext.getRestResourceClasses()) {
				Path pathAnnotation = cls.getAnnotation(Path.class);
				if (pathAnnotation == null) {
					// The first class without @Path aborts everything. Classes already passed to
					// register stay registered.
					throw new IllegalStateException(
							"Extension resource class " + cls.getName() +
									" contributed by extension '" + ext.getId() +
									"' is missing the @Path annotation");
				}
				// Id "foo" with @Path("/jobs") gives "/extensions/foo/rest/jobs". The value is
				// appended verbatim, so "jobs" without a slash gives "/extensions/foo/restjobs".
				String fullPath = "/extensions/" + ext.getId() + "/rest" + pathAnnotation.value();
				register.accept(cls, fullPath);
			}
		}
	}
}

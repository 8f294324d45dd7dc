package com.wellerix.migration.cma.extensions.loader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Pure utility that sorts a list of enabled extensions and collects
 * their changelog resource paths in execution order.
 *
 * <p>Extensions are sorted with the given comparator. Extensions
 * that return no changelog path are silently excluded.</p>
 */
public final class ExtensionChangelogCollector {

	private ExtensionChangelogCollector() {}

	/**
	 * Sorts the given enabled extensions with the given ordering and
	 * collects the present changelog resource paths in order.
	 *
	 * @param extensions the list of enabled extension instances
	 * @param changelogFn function that extracts the optional changelog path from an extension
	 * @param order comparator that defines the priority ordering
	 * @param <T> the extension type
	 * @return list of changelog resource paths in execution order
	 */
	public static <T> List<String> collect(
			List<T> extensions,
			Function<T, Optional<String>> changelogFn,
			Comparator<T> order) {

		// Sort a copy so the caller's list keeps its order and immutable inputs such as List.of
		// work. List.sort is stable, so extensions that compare equal keep their input order.
		List<T> sorted = new ArrayList<>(extensions);
		sorted.sort(order);

		List<String> paths = new ArrayList<>();
		// An empty Optional adds nothing. Duplicate paths are kept.
		for (T ext : sorted) {
			changelogFn.apply(ext)
					.ifPresent(paths::add);
		}
		return paths;
	}
}

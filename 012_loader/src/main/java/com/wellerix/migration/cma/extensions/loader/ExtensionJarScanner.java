package com.wellerix.migration.cma.extensions.loader;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * Scans a directory (optionally including one level of sub-directories) for
 * JAR files, returning their URLs. JARs that do not contain the appropriate
 * SPI service registration file are skipped.
 * <p>
 * Stateless and reusable — callers may invoke {@link #scan} multiple times on
 * different directories without affecting each other.
 * <p>
 * Usage:
 * <pre>
 * List&lt;URL&gt; urls = scanner.scan(Path.of("/extensions"), true);
 * </pre>
 */
@Slf4j
public class ExtensionJarScanner {

	/**
	 * Scans for all JARs regardless of SPI content.
	 *
	 * @param dir the directory to scan for JARs; if it is not a directory, an empty list is returned
	 * @param scanSubDirectories whether to scan one level of sub-directories
	 * @return list of URLs for every JAR found
	 */
	public List<URL> scan(Path dir, boolean scanSubDirectories) {
		// The String cast selects the package-private overload. A bare null would be ambiguous
		// between the Class and String overloads.
		return scan(dir, scanSubDirectories, (String) null);
	}

	/**
	 * Scans only JARs that declare an SPI service registration for the given
	 * class. JARs without the corresponding {@code META-INF/services/} entry
	 * are skipped.
	 *
	 * @param dir the directory to scan for JARs; if it is not a directory, an empty list is returned
	 * @param scanSubDirectories whether to scan one level of sub-directories
	 * @param spiFilter the SPI interface class to filter by, or {@code null}
	 * @return list of URLs for matching JARs only
	 */
	public List<URL> scan(Path dir, boolean scanSubDirectories, Class<?> spiFilter) {
		return scan(dir, scanSubDirectories, spiFilter != null ? spiFilter.getName() : null);
	}

	List<URL> scan(Path dir, boolean scanSubDirectories, String spiClassName) {
		// A missing directory is not an error. It yields an empty, immutable list.
		if (!Files.isDirectory(dir)) {
			log.debug("Extensions directory does not exist or is not a directory: {}", dir);
			return List.of();
		}

		// A null entry means no filtering. For "a.b.Spi" the JAR must contain
		// "META-INF/services/a.b.Spi".
		String spiEntry = spiClassName != null ? "META-INF/services/" + spiClassName : null;
		List<URL> result = new ArrayList<>();
		// The stream must be closed to release the directory handle. Only the top level and one
		// sub-directory level are read, in the unsorted order Files.list gives.
		try (Stream<Path> entries = Files.list(dir)) {
			entries.forEach(entry -> {
				if (isJar(entry)) {
					addIfMatching(result, entry, spiEntry);
				} else if (scanSubDirectories && Files.isDirectory(entry)) {
					// A failing sub-directory is logged and the remaining entries are still
					// scanned.
					try (Stream<Path> jars = Files.list(entry)) {
						jars.filter(this::isJar).forEach(jar -> addIfMatching(result, jar, spiEntry));
					} catch (IOException e) {
						log.warn("Failed to scan sub-directory: {}", entry, e);
					}
				}
			});
		} catch (IOException e) {
			// If listing fails partway, the URLs gathered so far are still returned.
			log.warn("Failed to list extensions directory: {}", dir, e);
		}

		return result;
	}

	private boolean isJar(Path path) {
		// The suffix test is case-sensitive, so "x.JAR" is skipped. A directory named "x.jar"
		// fails isRegularFile.
		return Files.isRegularFile(path) && path.toString().endsWith(".jar");
	}

	private void addIfMatching(List<URL> result, Path jar, String spiEntry) {
		if (spiEntry != null) {
			// The JAR is opened only to probe for the entry and is closed before its URL is added.
			// An unreadable JAR is skipped, not thrown.
			try (JarFile jarFile = new JarFile(jar.toFile())) {
				if (jarFile.getEntry(spiEntry) == null) {
					log.debug("Skipping JAR (no {} entry): {}", spiEntry, jar.getFileName());
					return;
				}
			} catch (IOException e) {
				log.warn("Failed to inspect JAR: {}", jar, e);
				return;
			}
		}
		try {
			result.add(jar.toUri().toURL());
			log.debug("Found extension JAR: {}", jar.getFileName());
		} catch (IOException e) {
			log.warn("Failed to convert JAR path to URL: {}", jar, e);
		}
	}
}

package com.wellerix.migration.cma.extensions.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * Extracts UI files from extension JARs and copies them to a target directory
 * for serving to the browser.
 *
 * <p>Extensions package their UI files under {@code ui/} within their JAR.
 * Extension JARs are read directly to detect {@code ui/} resources
 * without calling {@code ClassLoader.getResources()} on the extension
 * JARs.</p>
 */
@Slf4j
public class ExtensionUiExtractor {

	private static final String UI_PREFIX = "ui/";

	/**
	 * Extracts UI files from an extension JAR or exploded directory.
	 *
	 * @param extensionClass the extension class (used to locate its source)
	 * @param targetDir the target directory for UI files
	 * @throws IOException if extraction fails
	 */
	public void extractFromCodeSource(Class<?> extensionClass, Path targetDir) throws IOException {
		// Classes without a code source, such as bootstrap classes, yield null here.
		CodeSource codeSource = extensionClass.getProtectionDomain().getCodeSource();
		if (codeSource == null) {
			log.warn("Cannot determine code source for {}, skipping UI extraction", extensionClass.getName());
			return;
		}

		URL location = codeSource.getLocation();
		if (location == null) {
			log.warn("Cannot determine code source location for {}, skipping UI extraction", extensionClass.getName());
			return;
		}

		Path sourcePath;
		try {
			sourcePath = Path.of(location.toURI());
		} catch (URISyntaxException e) {
			log.warn("Invalid code source location for {}, skipping UI extraction", extensionClass.getName(), e);
			return;
		}
		// An exploded directory copies only its "ui" sub-directory, and a directory without one is
		// a no-op. A JAR is extracted, and any other source is skipped.
		if (Files.isDirectory(sourcePath)) {
			Path sourceUiDir = sourcePath.resolve("ui");
			if (Files.isDirectory(sourceUiDir)) {
				copyFromDirectory(sourceUiDir, targetDir);
			}
		} else if (sourcePath.toString().endsWith(".jar")) {
			extractFromJar(sourcePath, targetDir);
		} else {
			log.debug("Source for {} is neither a JAR nor a directory: {}, skipping UI extraction",
					extensionClass.getName(), sourcePath);
		}
	}

	/**
	 * Extracts ui/ entries from an extension JAR to the target directory.
	 *
	 * @param jarPath the path to the extension JAR
	 * @param targetDir the target directory for UI files
	 * @throws IOException if extraction fails
	 */
	public void extractFromJar(Path jarPath, Path targetDir) throws IOException {
		// Both the base and each resolved file are normalized, so an entry like "ui/../../x" lands
		// outside the base and fails the containment check.
		Path safeTarget = targetDir.toAbsolutePath().normalize();
		try (JarFile jar = new JarFile(jarPath.toFile())) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// Directory entries are skipped because parents are created from file paths.
				// "ui/js/app.js" is written to targetDir/js/app.js.
				if (entry.getName().startsWith(UI_PREFIX) && !entry.isDirectory()) {
					String relative = entry.getName().substring(UI_PREFIX.length());
					Path outFile = safeTarget.resolve(relative).normalize();
					if (!outFile.startsWith(safeTarget)) {
						log.warn("Skipping path-traversal entry: {}", entry.getName());
						continue;
					}
					Files.createDirectories(outFile.getParent());
					try (InputStream is = jar.getInputStream(entry)) {
						// Files from an earlier extraction are overwritten. Files no longer in the
						// JAR stay in place.
						Files.copy(is, outFile, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	/**
	 * Copies a directory of UI files to a target directory.
	 *
	 * @param sourceUiDir the source UI directory (e.g., extension-root/ui/)
	 * @param targetDir the target directory
	 * @throws IOException if copying fails
	 */
	public void copyFromDirectory(Path sourceUiDir, Path targetDir) throws IOException {
		// Files.walk does not follow symlinks by default. A failure to walk is thrown, while a
		// single failed copy is logged and the rest continue.
		try (Stream<Path> files = Files.walk(sourceUiDir)) {
			files.filter(Files::isRegularFile)
					.forEach(source -> {
						Path relative = sourceUiDir.relativize(source);
						Path target = targetDir.resolve(relative);
						try {
							Files.createDirectories(target.getParent());
							Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
						} catch (IOException e) {
							log.warn("Failed to copy UI file {}", source, e);
						}
					});
		}
	}

	/**
	 * Deletes a directory and all its contents.
	 *
	 * @param dir the directory to delete
	 * @throws IOException if deletion fails
	 */
	public void deleteDirectory(Path dir) throws IOException {
		// A missing directory is a no-op.
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(dir)) {
			// Reverse order puts "d/a/b" before "d/a" and "d", so children are deleted before
			// their parents. A failed delete is only logged, so its parents then fail too and the
			// method still returns normally.
			paths.sorted(Comparator.reverseOrder())
					.forEach(path -> {
						try {
							Files.delete(path);
						} catch (IOException e) {
							log.warn("Failed to delete {}", path, e);
						}
					});
		}
	}
}

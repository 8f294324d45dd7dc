package com.wellerix.migration.cma.extensions.loader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Pure utility that builds a composite Liquibase changelog YAML string and
 * writes it to a temporary file.
 *
 * <p>Generates a master changelog that includes the core changelog first,
 * followed by all extension changelogs in order. This composite changelog is
 * given to Spring Liquibase for database migration execution.</p>
 */
@Slf4j
public final class CompositeChangelogGenerator {

	private CompositeChangelogGenerator() {}

	/**
	 * Generates a Liquibase composite changelog YAML string that includes
	 * the core changelog followed by all extension changelogs.
	 *
	 * @param coreChangelog the classpath location of the core changelog (e.g. "classpath:db/changelog/db.changelog-master.yml")
	 * @param extensionChangelogs list of extension changelog paths (already in execution order)
	 * @return the YAML string for the composite changelog
	 */
	public static String generateYaml(String coreChangelog, List<String> extensionChangelogs) {
		// Strip the classpath: prefix for the include file path
		String corePath = coreChangelog.replace("classpath:", "");

		// Each include is a two-space YAML list item with "file:" indented six spaces, and paths
		// go in unquoted. The core changelog is always first, so extension changesets run against
		// the core schema.
		StringBuilder yaml = new StringBuilder("databaseChangeLog:\n");
		yaml.append("  - include:\n");
		yaml.append("      file: ").append(corePath).append("\n");

		// An empty list yields a changelog with only the core include. Duplicate paths are written
		// twice.
		for (String extChangelog : extensionChangelogs) {
			yaml.append("  - include:\n");
			yaml.append("      file: ").append(extChangelog).append("\n");
		}

		return yaml.toString();
	}

	/**
	 * Writes the composite changelog YAML to a temporary file and returns
	 * the file URI for use by Spring Liquibase.
	 *
	 * @param yaml the composite changelog YAML content
	 * @param prefix the filename prefix (e.g. "cma" or "dt2")
	 * @return the file URI (e.g. "file:/tmp/cma-12345.yml")
	 * @throws IOException if writing the temp file fails
	 */
	public static String writeTempFile(String yaml, String prefix) throws IOException {
		// Name is the prefix, a dash, a random part and ".yml", e.g. "cma-12345.yml".
		Path tempFile = Files.createTempFile(prefix + "-", ".yml");
		Files.writeString(tempFile, yaml);
		// The file must outlive the Liquibase run, so it is removed only at normal JVM exit.
		tempFile.toFile().deleteOnExit();
		log.debug("Generated composite Liquibase changelog: {}", tempFile);
		// The "file:" scheme makes Spring resolve it from the filesystem rather than the
		// classpath.
		return "file:" + tempFile.toAbsolutePath();
	}
}

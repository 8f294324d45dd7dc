/*
 * Helpers for tests: copying the shipped conf folder into a scratch folder, and turning a test
 * resource name into a file system Path.
 */
package com.wellerix.migration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Test files: the shipped conf folder copied to a scratch folder, and the test resources by path.
 */
final class TestFiles {

    private TestFiles() {
    }

    static Path copyConf(Path dir) throws IOException {
        // The conf folder is located through a file known to be in it, service-config.ini, then
        // taking its parent.
        Path source = resource("am2cm-tool/conf/service-config.ini").getParent();
        Path conf = Files.createDirectories(dir.resolve("conf"));
        // Files.list is not recursive. Only the folder's direct entries are copied, and Files.copy
        // on a subfolder creates it empty.
        try (Stream<Path> files = Files.list(source)) {
            files.forEach(file -> {
                try {
                    // Files.copy without options fails if the target exists, so each scratch
                    // folder can receive the conf folder once.
                    Files.copy(file, conf.resolve(file.getFileName().toString()));
                } catch (IOException e) {
                    // forEach cannot throw a checked exception, so the IOException is wrapped.
                    throw new UncheckedIOException(e);
                }
            });
        }
        return conf;
    }

    static Path resource(String name) {
        try {
            // A missing resource makes getResource return null and this line throw. The resource
            // must be a plain file for Paths.get to accept its URI.
            return Paths.get(TestFiles.class.getClassLoader().getResource(name).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Provides file helpers for incremental log reading, CRC32 checksums and log-file path resolution.
 * tailFile reads from a saved byte offset to the end of the file and returns the text with the new
 * offset, which the caller passes back on the next call. The file and string checksum overloads
 * both feed into the InputStream version. The log-file methods join a base path, a log sub-path
 * and a file name, then run placeholder substitution on the joined path.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.properties.DefaultAnsibleProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.codec.digest.PureJavaCrc32;
import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;

public class FileUtils {

    @Builder
    @EqualsAndHashCode
    @Getter
    @Setter
    @AllArgsConstructor
    @ToString
    public static class FilePart {
        /**
         * The text read during one tail call.
         */
        private String content;
        /**
         * The byte offset after the read, to be passed as lastKnownPosition on the next call.
         */
        private long position;
    }

    /**
     * Get the tail of a file, from the last position known to the <code>lastKnownPosition</code> argument.
     */
    public static FilePart tailFile(String file, long lastKnownPosition) throws IOException {
        try (
                FileChannel ch = FileChannel.open(Path.of(file), StandardOpenOption.READ);
                InputStream is = Channels.newInputStream(ch.position(lastKnownPosition));
                StringWriter writer = new StringWriter()
        ) {
            // Reads up to the current end of the file and decodes with the platform default
            // charset. Bytes appended later are picked up by the next call.
            IOUtils.copy(is, writer, Charset.defaultCharset());
            return FilePart.builder()
                    .content(writer.toString())
                    .position(ch.position())
                    .build();
        }
    }

    public static long checksum(final File file) throws IOException {
        // Throws FileNotFoundException when the path does not exist, before any stream is opened.
        if (!file.exists()) {
            throw new FileNotFoundException("The file %s must be exists!".formatted(file.getAbsolutePath()));
        }

        // The opened stream is closed by the try-with-resources block in the InputStream overload.
        return checksum(Files.newInputStream(file.toPath()));
    }

    public static long checksum(final String str) throws IOException {
        // Hashes the UTF-8 bytes, so a string's checksum matches that of a file with the same
        // UTF-8 content.
        return checksum(IOUtils.toInputStream(str, StandardCharsets.UTF_8));
    }
    public static long checksum(final InputStream in) throws IOException {
        // PureJavaCrc32 computes CRC-32, so the returned long stays within the unsigned 32-bit
        // range.
        Checksum checksum = new PureJavaCrc32();

        // The wrapper updates the checksum as bytes pass through it. consume reads to the end and
        // discards the data, and closing the wrapper also closes the given stream.
        try (final InputStream inputStream = new CheckedInputStream(in, checksum)) {
            IOUtils.consume(inputStream);
        }
        return checksum.getValue();
    }

    public static File getTransitionLogFile(final StringSubstitutor substitutor,
                                            final String logFile,
                                            final ApplicationProperties.AnsibleProperties.TransitionAnsibleData data) {
        // Paths.get joins the three parts with the platform separator, and
        // StringSubstitutor.replace then fills placeholders in the path's string form. This builds
        // the same shape as getMigrationEntityLogFile, but from TransitionAnsibleData.
        return new File(
                substitutor.replace(
                        Paths.get(
                                data.getPath(),
                                data.getLog().getPath(),
                                logFile
                        )
                )
        );
    }

    public static File getSourceLogFile(final StringSubstitutor substitutor,
                                        final String logFile,
                                        final ApplicationProperties.AnsibleProperties.SourceAnsibleData sourceAnsibleData) {
        // Source and target data are both accepted as DefaultAnsibleProperties, so both methods
        // delegate to the shared method.
        return getMigrationEntityLogFile(substitutor, logFile, sourceAnsibleData);
    }

    public static File getTargetLogFile(final StringSubstitutor substitutor,
                                        final String logFile,
                                        final ApplicationProperties.AnsibleProperties.TargetAnsibleData targetAnsibleData) {
        return getMigrationEntityLogFile(substitutor, logFile, targetAnsibleData);
    }

    public static File getMigrationEntityLogFile(final StringSubstitutor substitutor,
                                                 final String logFile,
                                                 final DefaultAnsibleProperties ansibleProperties) {
        return new File(
                substitutor.replace(
                        Paths.get(
                                ansibleProperties.getPath(),
                                ansibleProperties.getLog().getPath(),
                                logFile
                        )
                )
        );
    }
}

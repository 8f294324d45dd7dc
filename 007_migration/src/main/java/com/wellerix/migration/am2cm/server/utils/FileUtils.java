/*
 * Reads whatever a file holds past a saved offset and returns that text with the new offset, which
 * a caller can pass back to fetch only later output.
 */
package com.wellerix.migration.am2cm.server.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.apache.commons.io.IOUtils;

public class FileUtils {

    @Data
    @Builder
    @AllArgsConstructor
    public static class FilePart {

        private String content;
        private long position;
    }

    /**
     * Reads from a file starting at the provided position
     */
    public static FilePart tailFile(String file, long lastKnownPosition) throws IOException {

        try(FileChannel ch = FileChannel.open(Paths.get(file), StandardOpenOption.READ)) {
            // Positioning the channel first makes the stream start at lastKnownPosition; an offset
            // at or past the end yields empty content.
            try (InputStream is = Channels.newInputStream(ch.position(lastKnownPosition))) {
                try (StringWriter writer = new StringWriter()) {
                    IOUtils.copy(is, writer, Charset.defaultCharset());
                    // The copy has run to end of file, so ch.position() here equals the file size
                    // at that moment.
                    return FilePart.builder().content(writer.toString()).position(ch.position()).build();
                }
            }
        }
    }
}

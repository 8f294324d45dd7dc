/*
 * Reads the text a file holds from a given byte offset to its end and returns it with the offset
 * where reading stopped. A caller can pass that position back on its next call to read only what
 * was appended since.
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

import lombok.Builder;
import lombok.Data;

import org.apache.commons.io.IOUtils;

public class FileUtils {

    @Data
    @Builder
    public static class FilePart {

        private String content;

        private long position;

        public FilePart(final String content, final long position) {
            this.content = content;
            this.position = position;
        }

    }

    /**
     * Bytes are decoded with the platform default charset; a missing file surfaces as IOException
     * from FileChannel.open.
     */
    public static FilePart tailFile(final String file, final long lastKnownPosition) throws IOException {
        try (FileChannel ch = FileChannel.open(Paths.get(file), StandardOpenOption.READ);
             InputStream is = Channels.newInputStream(ch.position(lastKnownPosition));
             StringWriter writer = new StringWriter()) {
            IOUtils.copy(is, writer, Charset.defaultCharset());
            // ch.position() is read after the copy, so it is the offset just past the last byte
            // consumed.
            return FilePart.builder()
                    .content(writer.toString())
                    .position(ch.position())
                    .build();
        }
    }
}

// Part of the cluster-manager REST API stand-in (stubs/cm-server): builds the client
// configuration zip of a service.
package com.wellerix.stubs.cmserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each file becomes a Hadoop configuration XML document (&lt;configuration&gt; of
 * &lt;property&gt; name/value pairs) at "&lt;folder&gt;/&lt;file name&gt;" in the zip.
 */
final class ClientConfigs {

    private ClientConfigs() {
    }

    static byte[] zip(String folder, Map<String, Map<String, String>> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Map<String, String>> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(folder + "/" + file.getKey()));
                zip.write(hadoopXml(file.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static String hadoopXml(Map<String, String> properties) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n");
        properties.forEach((name, value) -> xml.append("  <property>\n    <name>").append(escape(name))
                .append("</name>\n    <value>").append(escape(value)).append("</value>\n  </property>\n"));
        return xml.append("</configuration>\n").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

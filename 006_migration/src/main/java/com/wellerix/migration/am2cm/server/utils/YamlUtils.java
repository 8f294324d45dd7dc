/*
 * Deserializes YAML from a stream with Jackson. readAll maps every document of a multi-document
 * stream to the given class, and read maps only the first document.
 */
package com.wellerix.migration.am2cm.server.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class YamlUtils {

    public static <T> List<T> readAll(InputStream inputStream, Class<T> clazz) throws IOException {
        ObjectMapper om = new ObjectMapper(new YAMLFactory());
        return om.readValues(createYamlParser(inputStream), clazz).readAll();
    }

    /**
     * Builds a raw YAML parser over the stream so the ObjectMapper reads documents from it one
     * after another.
     */
    private static YAMLParser createYamlParser(InputStream inputStream) throws IOException {
        final YAMLFactory yaml = new YAMLFactory();
        return yaml.createParser(inputStream);
    }

    public static <T> T read(InputStream inputStream, Class<T> clazz) throws IOException {
        ObjectMapper om = new ObjectMapper(new YAMLFactory());
        return (T) om.readValue(createYamlParser(inputStream), clazz);
    }
}

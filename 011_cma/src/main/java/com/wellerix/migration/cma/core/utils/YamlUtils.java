/*
 * Reads YAML into typed objects with a Jackson ObjectMapper on a YAML factory, building a fresh
 * mapper and parser on each call.
 */
package com.wellerix.migration.cma.core.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class YamlUtils {
    private YamlUtils() {
    }

    /**
     * Reads every YAML document in the stream, separated by "---", each bound to clazz, in stream
     * order.
     */
    public static <T> List<T> readAll(InputStream inputStream, Class<T> clazz) throws IOException {
        ObjectMapper om = new ObjectMapper(new YAMLFactory());
        return om.readValues(createYamlParser(inputStream), clazz).readAll();
    }

    private static YAMLParser createYamlParser(InputStream inputStream) throws IOException {
        YAMLFactory yaml = new YAMLFactory();
        return yaml.createParser(inputStream);
    }

    /**
     * Binds the first YAML document in the stream to clazz.
     */
    public static <T> T read(InputStream inputStream, Class<T> clazz) throws IOException {
        ObjectMapper om = new ObjectMapper(new YAMLFactory());
        return om.readValue(createYamlParser(inputStream), clazz);
    }
}

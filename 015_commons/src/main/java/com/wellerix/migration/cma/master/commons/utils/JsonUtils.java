/*
 * Converts between JSON and Java objects with Jackson: typed reads from files and streams,
 * pretty-printed file writes, and string payloads built from maps or arbitrary objects and read
 * back. A shared mapper serves every method except write, which builds its own mapper set up for
 * java.time values. mergePayload chains deserializePayload and serializePayload to update a stored
 * payload.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private JsonUtils() {
    }

    /**
     * Path.of resolves a relative name against the process working directory.
     */
    public static <T> T load(String file, Class<T> clazz) throws IOException {
        return OBJECT_MAPPER.readValue(Path.of(file).toFile(), clazz);
    }

    /**
     * A List<clazz> collection type makes each element bind to clazz instead of a generic map.
     */
    public static <T> List<T> readList(InputStream inputStream, Class<T> clazz) throws IOException {
        return OBJECT_MAPPER.readValue(inputStream,
                OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, clazz)
        );
    }

    public static void write(String file, Object content) {
        try {
            Path extraVarsFilePath = Path.of(file);
            // Creates the file when absent; FileWriter then truncates any existing content, so
            // each call replaces the whole file.
            if (!Files.exists(extraVarsFilePath)) {
                Files.createFile(extraVarsFilePath);
            }
            try (FileWriter fileWriter = new FileWriter(file)) {
                // JavaTimeModule with timestamps turned off writes java.time values as ISO-8601
                // text instead of numbers.
                ObjectMapper objectMapper = new ObjectMapper()
                        .registerModule(new JavaTimeModule())
                        .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
                String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(content);
                fileWriter.write(json);
            }
        } catch (IOException e) {
            throw new ApiException("An error occurred while generating the %s extra-vars file!".formatted(file), e);
        }
    }

    /**
     * A Map<String, String> argument picks this overload, which gives null for an empty map; other
     * maps go through the Object overload and serialize to {}.
     */
    public static String serializePayload(Map<String, String> payload) {
        if (payload == null || payload.isEmpty()) {
            return null;
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to serialize payload", e);
        }
    }

    /**
     * Blank input yields an empty mutable HashMap rather than null, so mergePayload can putAll
     * into it.
     */
    public static Map<String, String> deserializePayload(String json) {
        if (json == null || json.isBlank()) {
            return new HashMap<>();
        }
        try {
            return OBJECT_MAPPER.readValue(json, new TypeReference<>() {
            });
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to deserialize payload", e);
        }
    }

    public static String serializePayload(Object payload) {
        if (payload == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to serialize payload", e);
        }
    }

    /**
     * Blank input gives null here, unlike the map overload, which gives an empty map.
     */
    public static <T> T deserializePayload(String json, Class<T> clazz) {
        if (json == null || json.isBlank()) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to deserialize payload", e);
        }
    }

    /**
     * Keys in newFields overwrite existing ones: {"a":"1"} merged with {a=2, b=3} gives a=2 and
     * b=3. When both sides are empty the result is null, through serializePayload.
     */
    public static String mergePayload(String existingPayloadJson, Map<String, String> newFields) {
        Map<String, String> existing = deserializePayload(existingPayloadJson);
        existing.putAll(newFields);
        return serializePayload(existing);
    }
}

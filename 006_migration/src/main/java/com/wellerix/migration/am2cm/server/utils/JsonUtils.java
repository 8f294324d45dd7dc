/*
 * Converts between JSON files and Java objects with a new Jackson ObjectMapper on every call. load
 * parses a file into the requested class, and write pretty-prints an object over a file, creating
 * the file first when it is absent.
 */
package com.wellerix.migration.am2cm.server.utils;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Parse and read failures reach the caller as IOException.
     */
    public static <T> T load(String file, Class<T> clazz) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return (T) objectMapper.readValue(Paths.get(file).toFile(), clazz);
    }

    public static void write(String file, Object content) {
        try {
            Path extraVarsFilePath = Paths.get(file);

            if (!Files.exists(extraVarsFilePath)) {
                Files.createFile(extraVarsFilePath);
            }

            // FileWriter truncates an existing file, so earlier content is replaced, not appended
            // to.
            try (FileWriter fileWriter = new FileWriter(file)) {
                ObjectMapper objectMapper = new ObjectMapper();
                String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(content);
                fileWriter.write(json);
            }
        } catch (IOException e) {
            LOGGER.error("An error occurred while generating the {} extra-vars file!", file, e);
            throw new ApiException(String.format("An error occurred while generating the %s extra-vars file!", file), e);
        }
    }

}

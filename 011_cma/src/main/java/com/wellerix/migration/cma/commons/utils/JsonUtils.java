package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class for JSON handling
 */
public class JsonUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtils.class);

  /**
   * Loads a JSON file into an Object.
   *
   * @param file the JSON file
   * @param clazz the class of the object to create
   * @param <T> Generic type
   * @return Created object
   * @throws IOException if an error occurred on load.
   */
  public static <T> T load(String file, Class<T> clazz) throws IOException {
    // Unlike write, no JavaTimeModule is registered here, so the target class is read with default
    // Jackson mapping only.
    ObjectMapper objectMapper = new ObjectMapper();
    return objectMapper.readValue(Path.of(file).toFile(), clazz);
  }

  /**
   * Writes the content into a JSON file. If the file not exists, it creates it.
   *
   * @param file the target file
   * @param content the content to store
   */
  public static void write(String file, Object content) {
    try {

      Path extraVarsFilePath = Path.of(file);

      // The file is created first if missing. FileWriter then truncates it, so earlier content is
      // always fully replaced. A missing parent directory makes createFile throw.
      if (!Files.exists(extraVarsFilePath)) {
        Files.createFile(extraVarsFilePath);
      }

      try (FileWriter fileWriter = new FileWriter(file)) {

        // java.time values are written as ISO strings instead of numeric timestamps.
        ObjectMapper objectMapper = new ObjectMapper()
                .registerModule(new JavaTimeModule())
                .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

        String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(content);
        fileWriter.write(json);
      }
    } catch (IOException e) {
      // Every IOException, including one from createFile, is logged and rethrown as an unchecked
      // ApiException.
      LOGGER.error("An error occurred while generating the {} extra-vars file!", file, e);
      throw new ApiException("An error occurred while generating the %s extra-vars file!".formatted(file), e);
    }
  }
}

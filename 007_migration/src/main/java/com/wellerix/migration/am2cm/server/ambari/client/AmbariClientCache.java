/*
 * Caches Ambari API responses as pretty-printed JSON files, one subfolder per server id, and reads
 * them back by the same key. saveResponse and readResponse both join the request path parts with
 * underscores and append "_response.json", so the same parts resolve to the same file. For
 * example, server id 7 with parts "clusters" and "c1" gives <cache>/7/clusters_c1_response.json.
 * The base folder is created on construction, and each server folder is created on first write.
 * I/O or parse failures become ApiException.
 */
package com.wellerix.migration.am2cm.server.ambari.client;

import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmbariClientCache {

  Logger LOGGER = LoggerFactory.getLogger(AmbariClientCache.class);

  private final Path cachePath;

  /**
   * AmbariClientCache constructor. @param cachePath Cache path.
   */
  public AmbariClientCache(Path cachePath) {
    this.cachePath = cachePath;
    // The base folder is created up front so that a bad path fails on construction rather than on
    // the first save.
    checkFolderExists(cachePath);
  }

  private void checkFolderExists(Path serverCachePath) {

    // forceMkdir also creates any missing parent folders.
    if (!Files.exists(serverCachePath)) {
      try {
        FileUtils.forceMkdir(serverCachePath.toFile());
      } catch (IOException e) {
        throw new ApiException(
          String.format(
            "Error during cache folder generation:  %s!",
            serverCachePath
          ), e);
      }
    }
  }

  /**
   * Method that saves a response as JSON to a file in the cache
   */
  private void writeApiResponseToCache(Object response, AmbariServer ambariServer, String pathToSaveFile)
    throws ApiException {
    // This builds the same folder that getResponseFilePath resolves, so a file written here is
    // found on read.
    Path transitionCachePath = Paths.get(cachePath.toString(), String.valueOf(ambariServer.getId()));
    checkFolderExists(transitionCachePath);
    Path responseFile = Paths.get(String.valueOf(transitionCachePath), pathToSaveFile + "_response.json");

    // FileWriter truncates an existing file, so a new save replaces an earlier cached response for
    // the same key.
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(responseFile.toFile()))) {
      // A new default ObjectMapper is built for each call, with no shared configuration.
      ObjectMapper objectMapper = new ObjectMapper();
      String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response);
      bw.write(json);

      LOGGER.info(String.format("Response has been written to file %s", responseFile));

    } catch (IOException ex) {
      throw new ApiException(String.format(
        "Error writing response to %s!",
        responseFile
      ), ex);
    }
  }

  private <T> T readApiResponse(AmbariServer ambariServer, String pathToSavedFile, Class<T> responseType) {
    Path responseFilePath = getResponseFilePath(ambariServer.getId(), pathToSavedFile);

    if (Files.exists(responseFilePath)) {
      try (FileReader reader = new FileReader(responseFilePath.toFile())) {
        ObjectMapper mapper = new ObjectMapper();
        LOGGER.info(String.format("Reading response from %s", responseFilePath));
        // Jackson binds the file to the requested type, and unknown or mismatched content surfaces
        // as an IOException wrapped below.
        return mapper.readValue(reader, responseType);
      } catch (IOException ex) {
        throw new ApiException(String.format(
          "Exception in reading/parsing %s file ",
          responseFilePath
        ), ex);
      }
    }
    // Null means "not cached", so callers must check for it before using the result.
    return null;
  }

  private Path getResponseFilePath(Long ambariServerId, String pathToFile) {
    return Paths.get(
      String.valueOf(cachePath),
      String.valueOf(ambariServerId),
      pathToFile + "_response.json"
    );
  }

  public void saveResponse(Object response, AmbariServer ambariServer, String... requestPath) {
    // Joining means ("a_b") and ("a", "b") map to the same file. With no parts, the name becomes
    // just "_response.json".
    writeApiResponseToCache(response, ambariServer, String.join("_", requestPath));
  }

  public <T> T readResponse(Class<T> responseType, AmbariServer ambariServer, String... requestPath) {
    return readApiResponse(ambariServer, String.join("_", requestPath), responseType);
  }
}

package com.wellerix.migration.cma.plugins.am2cm.sources.client;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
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

/**
 *
 * Class for cache handling of ambari responses depending on source server's Id
 */
public class AmbariClientCache
{
    Logger LOGGER = LoggerFactory.getLogger(AmbariClientCache.class);

    private final Path cachePath;
    /**
     * The root folder is created up front, and a failure here aborts construction with an
     * ApiException.
     */
    public AmbariClientCache(Path cachePath) {
        this.cachePath = cachePath;
        checkFolderExists(cachePath);
    }

    /**
     *
     * Method for checking if given path exists if does not then creates it
     * @param serverCachePath directory to check
     */
    private void checkFolderExists(Path serverCachePath) {
        if (!Files.exists(serverCachePath)) {
            try {
                // forceMkdir also creates any missing parent folders.
                FileUtils.forceMkdir(serverCachePath.toFile());
            } catch (IOException e) {
                throw new ApiException(String.format("Error during cache folder generation:  %s!", serverCachePath), e);
            }
        }
    }

    /**
     *
     * @param response ambari api response
     * @param sourceServer source cluster
     * @param pathToSaveFile file to cache ambari response
     * @throws ApiException if any error happends throw it
     */
    private void writeApiResponseToCache(Object response, SourceServer sourceServer, String pathToSaveFile) throws ApiException {

        // Each source server id gets its own subfolder, so servers never share cached files.
        Path transitionCachePath = Paths.get(cachePath.toString(), String.valueOf(sourceServer.getId()));

        checkFolderExists(transitionCachePath);

        // FileWriter truncates an existing file, so a new save replaces the earlier response.
        Path responseFile = Paths.get(String.valueOf(transitionCachePath), pathToSaveFile + "_response.json");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(responseFile.toFile()))) {
            ObjectMapper objectMapper = new ObjectMapper();
            String json = objectMapper
                    .writerWithDefaultPrettyPrinter()
                    .writeValueAsString(response);
            bw.write(json);
            LOGGER.info(String.format("Response has been written to file %s", responseFile));
        } catch (IOException e) {
            throw new ApiException(String.format("Error writing response to %s!", responseFile), e);
        }
    }

    /**
     * Tries to read api response for given request
     * @param sourceServer source server
     * @param pathToSavedFile to the response file
     * @return api response of needed type
     * @param <T> type of response
     */
    private  <T> T readApiResponse(SourceServer sourceServer, String pathToSavedFile, Class<T> responseType) {

        Path responseFilePath = getResponseFilePath(sourceServer.getId(), pathToSavedFile);
        T response = null;
        // A missing file returns null as a cache miss, while an unreadable or unparsable file
        // throws.
        if (Files.exists(responseFilePath)) {
            try (FileReader reader = new FileReader(responseFilePath.toFile())) {
                ObjectMapper mapper = new ObjectMapper();
                LOGGER.info(String.format("Reading response from %s", responseFilePath));
                response = mapper.readValue(reader, responseType);
            } catch (IOException e) {
                throw new ApiException(String.format("Exception in reading/parsing %s file ", responseFilePath), e);
            }
        }
        return response;
    }

    /**
     * This must build the same cachePath/id/name_response.json layout used when writing, or reads
     * will miss.
     */
    private Path getResponseFilePath(Long sourceServerId, String pathToFile) {
        return Paths.get(String.valueOf(cachePath), String.valueOf(sourceServerId), pathToFile + "_response.json");
    }

    /**
     *
     * @param response to save to cache
     * @param sourceServer source to cache
     * @param requestPath file to cache response
     */
    public void saveResponse(Object response, SourceServer sourceServer, String... requestPath)
    {
        // Parts are joined with "_", so ("clusters", "c1") becomes clusters_c1_response.json.
        // ("a", "b") and ("a_b") share one file.
        writeApiResponseToCache(response, sourceServer, String.join("_", requestPath));
    }

    /**
     *
     * @param responseType type needed
     * @param sourceServer source to cache
     * @param requestPath file to cache response
     * @param <T> type of response
     * @return response if present in cache or null
     */
    public <T> T readResponse(Class<T> responseType, SourceServer sourceServer, String... requestPath)
    {
        // The result is null when nothing has been cached for this server and path.
        return readApiResponse(sourceServer, String.join("_", requestPath), responseType);
    }

}

package com.wellerix.migration.cma.commons.clients.ambari;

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
 * File cache of API responses. Each source server gets a subfolder named by its id, holding files
 * named "<request parts joined by _>_response.json". Entries never expire here.
 */
public class AmbariClientCache {

    Logger LOGGER = LoggerFactory.getLogger(AmbariClientCache.class);
    private final Path cachePath;

    public AmbariClientCache(Path cachePath) {
        this.cachePath = cachePath;
        // The folder is created eagerly, so a failure surfaces as an ApiException from the
        // constructor.
        checkFolderExists(cachePath);
    }

    /**
     * Creates the cache folder if it does not exist yet
     */
    private void checkFolderExists(Path serverCachePath) {
        if (!Files.exists(serverCachePath)) {
            try {
                FileUtils.forceMkdir(serverCachePath.toFile());
            } catch (IOException e) {
                throw new ApiException("Error during cache folder generation:  %s!".formatted(serverCachePath), e);
            }
        }
    }

    /**
     * Serializes the response of a request to a file in the source server's cache folder
     * @param response - response object to be serialized
     * @param sourceServer - source server
     * @param pathToSaveFile - file name prefix for serialization
     */
    private void writeApiResponseToCache(Object response, SourceServer sourceServer, String pathToSaveFile)
        throws ApiException{
        // This naming must match getResponseFilePath, or saved responses will never be read back.
        // A null id yields a folder named "null".
        Path transitionCachePath = Paths.get(cachePath.toString(), String.valueOf(sourceServer.getId()));
        checkFolderExists(transitionCachePath);
        Path responseFile = Path.of(String.valueOf(transitionCachePath), pathToSaveFile + "_response.json");
        // FileWriter truncates an existing file, so a newer response replaces the older one. It
        // writes in the platform default charset.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(responseFile.toFile()))) {
            ObjectMapper objectMapper = new ObjectMapper();
            String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response);
            bw.write(json);
            LOGGER.info("Response has been written to file %s".formatted(responseFile));
        } catch (IOException e) {
            throw new ApiException("Error writing response to %s!".formatted(responseFile), e);
        }
    }

    /**
     * Reads and parses a cached JSON response of the source server
     * @param pathToSavedFile - file name prefix of the cached response
     * @param responseType - Class type of response
     * @return parsed instance of response, or null if nothing is cached
     */
    private <T> T readApiResponse(SourceServer sourceServer, String pathToSavedFile, Class<T> responseType) {
        Path responseFilePath = getResponseFilePath(sourceServer.getId(), pathToSavedFile);
        // A missing file returns null, which callers see as a cache miss. A file that exists but
        // cannot be parsed throws instead.
        if (Files.exists(responseFilePath)) {
            try (FileReader reader = new FileReader(responseFilePath.toFile())) {
                ObjectMapper mapper = new ObjectMapper();
                LOGGER.info("Reading response from %s".formatted(responseFilePath));
                return mapper.readValue(reader, responseType);
            } catch (IOException e) {
                throw new ApiException("Exception in reading/parsing %s file ".formatted(responseFilePath), e);
            }
        } else {
            return null;
        }
    }

    private Path getResponseFilePath(Long sourceServerId, String pathToFile){
        // Example: id 7 with parts ("clusters","c1") gives
        // "<cachePath>/7/clusters_c1_response.json".
        return Path.of(String.valueOf(cachePath), String.valueOf(sourceServerId),pathToFile + "_response.json");
    }

    public void saveResponse(Object response, SourceServer sourceServer,String... requestPath){
        // Joining with "_" makes ("a_b") and ("a","b") share one file.
        writeApiResponseToCache(response,sourceServer, String.join("_",requestPath));
    }

    public <T>  T readResponse(Class<T> responseType,SourceServer sourceServer,String... requestPath){
        return readApiResponse(sourceServer,String.join("_",requestPath),responseType);
    }

}

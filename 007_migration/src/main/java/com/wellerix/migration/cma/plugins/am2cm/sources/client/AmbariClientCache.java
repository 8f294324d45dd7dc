/*
 * Keeps Ambari API responses as pretty-printed JSON files on disk, in one subfolder per source
 * server under a root folder, so they can be read back later. Callers name an entry with a request
 * path whose parts are joined with underscores. saveResponse and readResponse build the file path
 * the same way, which is what lets a saved response be found again. The root folder is created
 * when the object is built, and each server subfolder is created on first write.
 */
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

public class AmbariClientCache {

    /**
     * The logger is an instance field with package access, not a static constant.
     */
    Logger LOGGER = LoggerFactory.getLogger(AmbariClientCache.class);

    private final Path cachePath;

    public AmbariClientCache(Path cachePath) {
        this.cachePath = cachePath;
        // The root folder is created at construction, so a path that cannot be created fails here
        // with an ApiException rather than on first use.
        checkFolderExists(cachePath);
    }

    private void checkFolderExists(Path serverCachePath) {
        if (!Files.exists(serverCachePath)) {
            try {
                FileUtils.forceMkdir(serverCachePath.toFile());
            } catch (IOException e) {
                throw new ApiException(String.format("Error during cache folder generation:  %s!", serverCachePath), e);
            }
        }
    }

    private void writeApiResponseToCache(Object response, SourceServer sourceServer, String pathToSaveFile) throws ApiException {
        // Responses are split by source server id, so two servers can store the same request path
        // without clashing.
        Path transitionCachePath = Paths.get(cachePath.toString(), String.valueOf(sourceServer.getId()));
        checkFolderExists(transitionCachePath);
        // For server 5 and request path parts "clusters" and "c1", the file is
        // <cachePath>/5/clusters_c1_response.json.
        Path responseFile = Paths.get(String.valueOf(transitionCachePath), (pathToSaveFile + "_response.json"));

        // FileWriter truncates an existing file, so a later save replaces the earlier response for
        // the same key.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(responseFile.toFile()))) {
            ObjectMapper objectMapper = new ObjectMapper();
            String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response);
            bw.write(json);
            LOGGER.info(String.format("Response has been written to file %s", responseFile));
        } catch (IOException e) {
            throw new ApiException(String.format("Error writing response to %s!", responseFile), e);
        }
    }


    private <T> T readApiResponse(SourceServer sourceServer, String pathToSavedFile, Class<T> responseType) {
        final Path responseFilePath = getResponseFilePath(sourceServer.getId(), pathToSavedFile);
        // A missing file is not an error: the method returns null, and callers must treat null as
        // a cache miss. A file that exists but cannot be parsed as responseType throws an
        // ApiException instead.
        if (Files.exists(responseFilePath)) {
            try (FileReader reader = new FileReader(responseFilePath.toFile())) {
                ObjectMapper mapper = new ObjectMapper();
                LOGGER.info(String.format("Reading response from %s", responseFilePath));
                return mapper.readValue(reader, responseType);
            } catch (IOException e) {
                throw new ApiException(String.format("Exception in reading/parsing %s file ", responseFilePath), e);
            }
        }
        return null;
    }

    private Path getResponseFilePath(Long sourceServerId, String pathToFile) {
        // This must compose the same root, server-id folder and suffix as writeApiResponseToCache,
        // or reads would miss saved files.
        return Paths.get(String.valueOf(cachePath), String.valueOf(sourceServerId), (pathToFile + "_response.json"));
    }

    public void saveResponse(Object response, SourceServer sourceServer, String... requestPath) {
        // The parts are joined with "_", so ("a_b") and ("a", "b") map to the same file.
        writeApiResponseToCache(response, sourceServer, String.join("_", requestPath));
    }


    public <T> T readResponse(Class<T> responseType, SourceServer sourceServer, String... requestPath) {
        return readApiResponse(sourceServer, String.join("_", requestPath), responseType);
    }

}

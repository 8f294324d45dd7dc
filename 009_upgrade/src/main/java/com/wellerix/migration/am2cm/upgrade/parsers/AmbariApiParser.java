/*
 * Provides shared behaviour for parsers that fetch an Ambari REST endpoint, save the response text
 * to a file and map that file to a type with Jackson. Implementers supply the endpoint and the
 * caching flag. readApiResponse downloads only when caching is off or the file is missing, and it
 * always reads the result back from the file.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.RestApiClient;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface AmbariApiParser {
    /**
     * Interface fields are implicitly static, so every implementer that does not shadow this field
     * shares this one logger.
     */
    Logger LOGGER = LoggerFactory.getLogger(ConfigParser.class);

    default void downloadApiResponse(final RestApiClient restApiClient, final String apiEndpoint, final String pathToSaveFile)
            throws UpgradeException {
        final String apiResponseText = restApiClient.getApiResponseText(apiEndpoint);
        // An empty response is rejected before the file is opened, so an earlier saved response at
        // that path is left untouched.
        if (apiResponseText.isEmpty()) {
            throw new UpgradeException(String.format("Empty response for %s/%s", restApiClient.getBaseUrl(), apiEndpoint));
        }

        try (final BufferedWriter bw = new BufferedWriter(new FileWriter(pathToSaveFile))) {
            bw.write(apiResponseText);
            LOGGER.info("{} response has been written to file...", apiEndpoint);
        } catch (final IOException e) {
            throw new UpgradeException(String.format("Error writing %s response to file!", apiEndpoint), e);
        }
    }

    /**
     * This form uses the implementer's own getApiEndpoint(), so it fits only implementers whose
     * endpoint does not depend on the call.
     */
    default <T> T readApiResponse(final String responseFile, final Class<T> responseType) throws UpgradeException {
        return readApiResponse(responseFile, responseType, getApiEndpoint());
    }

    default <T> T readApiResponse(final String responseFile, final Class<T> responseType, final String apiEndpoint)
            throws UpgradeException {
        // With caching on and the file present, no request is made. With caching off, every call
        // downloads again and overwrites the file.
        if (!isCachingEnabled() || !Files.exists(Paths.get(responseFile))) {
            downloadApiResponse(Utils.getRestApiClient(), apiEndpoint, responseFile);
        }

        // Even a freshly downloaded response is parsed from the file, so both branches share one
        // parsing path.
        try (final FileReader reader = new FileReader(responseFile)) {
            final ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(reader, responseType);
        } catch (final IOException e) {
            throw new UpgradeException(String.format("Exception in reading/parsing %s file ", responseFile), e);
        }
    }

    String getApiEndpoint();

    boolean isCachingEnabled();
}

/*
 * Loads a mapping file from Cache.CONFIG_PATH through a ConfigMappingParser and turns each parsed
 * Properties section into a plain string map keyed by section name. One parser serves every call
 * and is cleared before each load. A file that cannot be opened or read is logged, and the call
 * returns an empty map instead of throwing.
 */
package com.wellerix.migration.common.mappings;

import com.wellerix.migration.common.Cache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class reads config mapping INI files from the config directory.
 */
public class ConfigMappingReader {
    private static final Logger LOGGER =
            LogManager.getLogger(ConfigMappingReader.class);

    private final ConfigMappingParser configMappingParser;

    public ConfigMappingReader(List<String> servicesList) {
        this(new ConfigMappingParser(servicesList));
    }

    public ConfigMappingReader(ConfigMappingParser configMappingParser) {
        this.configMappingParser = configMappingParser;
    }

    public Map<String, Map<String, String>> readConfigMapping(String configMappingFile) {

        Map<String, Map<String, String>> configMappingMap = new HashMap<>();

        // InputStreamReader uses the platform default charset. A missing file makes the
        // FileInputStream constructor throw FileNotFoundException, which the catch below handles.
        try (InputStream inputStream = new FileInputStream(Paths.get(Cache.CONFIG_PATH, configMappingFile).toString())) {
            InputStreamReader reader = new InputStreamReader(Optional.ofNullable(inputStream)
                    .orElseThrow(() -> new FileNotFoundException(configMappingFile)));
            Map<String, Properties> configMap = parseConfigMappingINI(reader);
            configMap.forEach((key, properties) -> configMappingMap.put(key, convertToMap(properties)));
        } catch (IOException e) {
            LOGGER.error("An error occurred while reading the {} config file!", configMappingFile, e);
        }

        // Empty when the file could not be opened or parsed, so callers cannot tell a missing file
        // from an empty one.
        return configMappingMap;
    }

    public Map<String, Properties> parseConfigMappingINI(Reader reader) throws IOException {
        // Clearing first drops sections from the previous parse, because this parser is shared
        // across all reads.
        configMappingParser.clear();
        configMappingParser.load(reader);

        return configMappingParser.getResult();
    }

    /**
     * Keys and values become strings through String.valueOf. If two keys convert to the same
     * string, the later one wins. A HashMap is requested so the result can be changed, which
     * ConfigMappingProcessor does when merging release files in place.
     */
    protected Map<String, String> convertToMap(Properties prop) {
        return prop.entrySet().stream()
                .collect(Collectors.toMap(e -> String.valueOf(e.getKey()),
                        e -> String.valueOf(e.getValue()), (prev, next) -> next, HashMap::new
                ));
    }

}

/*
 * Builds config mapping tables from INI files in Cache.CONFIG_PATH: a default mapping file, a
 * custom file named after the source version, and release-specific custom files. Release files are
 * loaded for every target release up to the chosen one. The default and custom maps are read
 * lazily once and cached in fields, so all getters share the same instances. Custom sections are
 * split by name prefix. Plain sections are merged over the default map and passed through
 * Utils.reverse by loadConfigMaps. ADD-, OVERRIDE-, SAFETY_VALVE_ADD- and SAFETY_VALVE_OVERRIDE-
 * sections are returned by their own getters with the prefix stripped.
 */
package com.wellerix.migration.common.mappings;

import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TargetRelease;
import com.wellerix.migration.common.Utils;
import com.google.common.collect.Multimap;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigMappingProcessor {

    private static final Logger LOGGER = LogManager.getLogger(ConfigMappingProcessor.class);

    public static final String CM_CONFIG_MAPPING_INI = "cm-config-mapping.ini";
    /**
     * The %s takes the normalised source version. The release-specific name also takes the release
     * number as an integer through %d.
     */
    public static final String CM_CONFIG_MAPPING_CUSTOM = "cm-config-mapping-custom-%s.ini";
    public static final String CM_CONFIG_MAPPING_CUSTOM_TARGET_VERSION = "cm-config-mapping-custom-%s-%d.ini";

    private final ConfigMappingReader configMappingReader;
    private final String sourceVersion;
    private final TargetRelease targetRelease;

    // these attributes are caching the values
    private Map<String, Map<String, String>> defaultConfigMappingMap;
    /**
     * Filled on first use and never reset. The load methods hand out these cached maps themselves,
     * so changes made by a caller are seen by later calls.
     */
    private Map<String, Map<String, String>> customConfigMappingMap;

    public ConfigMappingProcessor(List<String> servicesList, String sourceVersion, TargetRelease targetRelease) {
        configMappingReader = new ConfigMappingReader(servicesList);
        // hdf352 in any case is read as hdp3, so it uses the hdp3 custom files. Any other version
        // is lower-cased, and a null version stays null.
        if (StringUtils.equalsIgnoreCase("hdf352", sourceVersion)) {
            this.sourceVersion = "hdp3";
        } else {
            this.sourceVersion = StringUtils.lowerCase(sourceVersion);
        }
        this.targetRelease = targetRelease;
    }

    public Map<String, Multimap<String, String>> loadConfigMaps() {
        Map<String, Map<String, String>> defaultConfigMap = loadDefaultConfigMappingMap();
        Map<String, Map<String, String>> customConfigMap = loadCustomConfigMappingMap();

        // Copying keeps the cached default map's outer level out of reach of the merge below.
        Map<String, Map<String, String>> mergedConfigMaps = new HashMap<>(defaultConfigMap);
        // For a section in both maps the merge builds a new inner map in which custom values win,
        // e.g. default {a=1,b=2} and custom {b=3} give {a=1,b=3}. ADD- sections are skipped here;
        // getAdditionalConfigs returns them.
        customConfigMap.entrySet().stream()
                .filter(entry -> !StringUtils.startsWith(entry.getKey(), "ADD-"))
                .forEach(entry -> mergedConfigMaps.merge(entry.getKey(), entry.getValue(),
                        (v1, v2) -> Stream.of(v1.entrySet(), v2.entrySet())
                                .flatMap(Collection::stream)
                                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (value1, value2) -> value2))));

        Map<String, Multimap<String, String>> configMappingMaps = new HashMap<>();
        mergedConfigMaps.forEach((key, value) -> {
            Multimap<String, String> tmpMap = Utils.reverse(value);
            configMappingMaps.put(key, tmpMap);
        });

        return configMappingMaps;
    }

    public Map<String, Map<String, String>> getAdditionalConfigs() {
        Map<String, Map<String, String>> customConfigMap = loadCustomConfigMappingMap();
        // A section named ADD-x comes back under x. Its value is the cached custom inner map
        // itself.
        return customConfigMap.entrySet().stream()
                .filter(entry -> StringUtils.startsWith(entry.getKey(), "ADD-"))
                .collect(Collectors.toMap(entry -> StringUtils.replace(entry.getKey(), "ADD-",""), Map.Entry::getValue));
    }

    public Map<String, Map<String, String>> getOverrideConfigs() {
        Map<String, Map<String, String>> customConfigMap = loadCustomConfigMappingMap();

        return customConfigMap.entrySet().stream()
                .filter(entry -> StringUtils.startsWith(entry.getKey(), "OVERRIDE-"))
                .collect(Collectors.toMap(entry -> StringUtils.replace(entry.getKey(), "OVERRIDE-",""),
                        Map.Entry::getValue));
    }

    public Map<String, Map<String, Map<String, String>>> getSafetyValvesOverrideConfigs() {
        return getSafetyValvesConfigs("SAFETY_VALVE_OVERRIDE-");
    }

    public Map<String, Map<String, Map<String, String>>> getAdditionalSafetyValvesConfigs() {
        return getSafetyValvesConfigs("SAFETY_VALVE_ADD-");
    }

    /**
     * Takes custom sections whose name starts with safetyValveType and regroups them first by
     * service component, then by config type, keeping each section's config map as the innermost
     * value.
     */
    private Map<String, Map<String, Map<String, String>>> getSafetyValvesConfigs(String safetyValveType) {
        Map<String, Map<String, String>> customConfigMap = loadCustomConfigMappingMap();

        Map<String, Map<String, String>> svOverrideMap = customConfigMap.entrySet().stream()
                .filter(entry -> StringUtils.startsWith(entry.getKey(), safetyValveType))
                .collect(Collectors.toMap(entry -> StringUtils.replace(entry.getKey(), safetyValveType, ""),
                        Map.Entry::getValue));

        // safety valve configs
        // key: service component (the part of the section name before its second '-')
        // value: key: config type, value: map of the configs of that config type
        Map<String, Map<String, Map<String, String>>> result = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> entry: svOverrideMap.entrySet()) {
            // E.g. after the prefix is stripped, SVC-ROLE-site-conf has its second hyphen at index
            // 8. That gives serviceComponent SVC-ROLE and configType site-conf.
            String serviceComponent = StringUtils.substring(entry.getKey(), 0,
                    StringUtils.indexOf(entry.getKey(), "-", StringUtils.indexOf(entry.getKey(), "-") + 1));
            String configType = StringUtils.replace(entry.getKey(), serviceComponent + "-", "");

            Map<String, Map<String, String>> configTypeOverrideMap = result.get(serviceComponent);
            // The first section seen for a component creates its inner map. Later sections add
            // their config type only if it is absent, so an existing entry is never replaced.
            if (configTypeOverrideMap == null) {
                configTypeOverrideMap = new HashMap<>();
                configTypeOverrideMap.put(configType, entry.getValue());
            } else {
                Map<String, String> configs = configTypeOverrideMap.get(configType);
                if (configs == null) {
                    configTypeOverrideMap.put(configType, entry.getValue());
                }
            }

            // Needed to store a newly created inner map. For an existing component it stores the
            // same object again.
            result.put(serviceComponent, configTypeOverrideMap);
        }

        return result;
    }

    /**
     * Loaded once. Later calls return the same map, which is empty if the file could not be read,
     * since the reader then returns an empty map.
     */
    public Map<String, Map<String, String>> loadDefaultConfigMappingMap() {
        if (defaultConfigMappingMap == null) {
            defaultConfigMappingMap = loadConfigMappingMap(CM_CONFIG_MAPPING_INI);
        }
        return defaultConfigMappingMap;
    }

    public Map<String, Map<String, String>> loadCustomConfigMappingMap() {
        if (customConfigMappingMap == null) {
            // Release-specific files are merged into this map in place before it is cached, so
            // every getter sees them.
            customConfigMappingMap = loadConfigMappingMap(String.format(CM_CONFIG_MAPPING_CUSTOM, sourceVersion));
            List<Map<String, Map<String, String>>> releaseSpecificConfigs = loadReleaseSpecificConfigs();
            mergeCustomAndReleaseSpecificConfigs(customConfigMappingMap, releaseSpecificConfigs);
        }

        return customConfigMappingMap;
    }

    private Map<String, Map<String, String>> loadConfigMappingMap(String configFile) {
        LOGGER.info("Loading {} file", configFile);
        return configMappingReader.readConfigMapping(configFile);
    }

    // returns the release specific custom configs of every target release up to and including
    // the chosen one, skipping releases that have no such file
    private List<Map<String, Map<String, String>>> loadReleaseSpecificConfigs() {
        // Releases are taken in TargetRelease.values() order and kept only if their int version
        // does not exceed the chosen release's. A key set in several release files ends with the
        // value from the last of them in that order.
        return Arrays.stream(TargetRelease.values())
                .filter(version -> version.getIntVersion() <= targetRelease.getIntVersion())
                .map(this::getFilenameBasedOnVersion)
                .filter(this::isConfigFileExists)
                .map(this::loadConfigMappingMap)
                .collect(Collectors.toList());
    }

    private String getFilenameBasedOnVersion(TargetRelease targetRelease) {
        // The release's version without colons must parse as an integer, otherwise
        // Integer.parseInt throws NumberFormatException.
        return String.format(CM_CONFIG_MAPPING_CUSTOM_TARGET_VERSION, sourceVersion,
                Integer.parseInt(targetRelease.getVersionWithoutColons()));
    }

    private boolean isConfigFileExists(String fileName) {
        LOGGER.debug("checking the existence of the {}", fileName);
        // Checks the same directory ConfigMappingReader reads from, so a missing release file is
        // skipped instead of being logged there as a read error.
        return Files.exists(Paths.get(Cache.CONFIG_PATH, fileName));
    }

    protected void mergeCustomAndReleaseSpecificConfigs(Map<String, Map<String, String>> customConfigMap,
                                                        List<Map<String, Map<String, String>>> releaseSpecificConfigs) {
        releaseSpecificConfigs.stream()
                .map(Map::entrySet)
                .flatMap(Collection::stream)
                .forEach(entry -> {
                    LOGGER.debug("entry to be merged: {}", entry);
                    // A section new to the custom map is stored as given, and it can be changed in
                    // place by later release files. For an existing section each key is merged
                    // into the inner map in place. A key not yet present takes the release value
                    // as is. For a key already present, a CONFIG_REMOVED value makes the remapping
                    // return null, and Map.merge then removes the key. E.g. custom {a=1,b=2} and
                    // release {a=3,b=CONFIG_REMOVED} give {a=3}.
                    customConfigMap.merge(entry.getKey(), entry.getValue(), (v1, v2) -> {
                                for (Map.Entry<String, String> e : v2.entrySet()) {
                                    v1.merge(e.getKey(), e.getValue(), (vv1, vv2) -> {
                                        if (ConfigMappingValue.CONFIG_REMOVED.value.equals(vv2)) {
                                            return null;
                                        } else {
                                            return vv2;
                                        }
                                    });
                                }
                                return v1;
                            });
                });
    }

    public String getSourceVersion() {
        return sourceVersion;
    }
}
